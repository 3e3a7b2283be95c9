package com.milarix.uiengine.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ab;
import com.badlogic.gdx.utils.ac;
import com.badlogic.gdx.utils.t;
import com.milarix.uiengine.utils.ResourceEntry;
import com.milarix.uiengine.utils.ResourceLoader;
import com.milarix.uiengine.utils.UIException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class PackedTextureAtlas extends TextureAtlas 
{
    public PackedTextureAtlas () {

    }

    public PackedTextureAtlas(FileHandle packFile) {
    	super(packFile);
	}
    
	/**
	 * A null data leaves the atlas empty. AtlasPackData goes through loadFromData; any other data
	 * goes to the base loader.
	 */
	public PackedTextureAtlas(TextureAtlas.TextureAtlasData data) {
		if (null != data) {
			if (data instanceof AtlasPackData) {
				loadFromData((AtlasPackData)data);
			}
			else {
				super.a(data);
			}
		}
	}

	public PackedTextureAtlas(ResourceLoader file, String packFileName) {
		this(file, packFileName, false);
	}
	
	public PackedTextureAtlas(ResourceLoader file, String packFileName, boolean flip) {
		this(new AtlasPackData(new ResourceEntry(file, packFileName), flip));
	}
	
	private void loadFromData(AtlasPackData data) {
		t<TextureAtlas.TextureAtlasData.Page, Texture> pageToTexture = new t<TextureAtlas.TextureAtlasData.Page, Texture>();
		Texture texture;
		for (TextureAtlas.TextureAtlasData.Page page : data.a_4) {	
			// PageImage passes null as the first Page argument, so this branch casts to PageImage
			// and reads its file through CompressedTextureData, with format -1 and the page's
			// mipmap flag.
			if (page.b == null) {
				CompressedTextureData streamTextureData = new CompressedTextureData(((AtlasPackData.PageImage)page).file, null, -1, page.c);
				texture = new Texture(streamTextureData);
				texture.setFilter(page.e, page.f);
				texture.setWrap(page.g, page.h);
			} else {
				texture = page.b;
				texture.setFilter(page.e, page.f);
				texture.setWrap(page.g, page.h);
			}
			b_3.add(texture);
			pageToTexture.a(page, texture);
		}
		for (TextureAtlas.TextureAtlasData.Region region : data.b_3) {
			int width = region.k;
			int height = region.l;
			// Rotated regions (region.h) swap the stored width and height.
			TextureAtlas.AtlasRegion atlasRegion = new TextureAtlas.AtlasRegion(pageToTexture.a(region.a), region.i, region.j,
				region.h ? height : width, region.h ? width : height);
			atlasRegion.a = region.b;
			atlasRegion.b = region.c;
			atlasRegion.c = region.d;
			atlasRegion.d = region.e;
			atlasRegion.h = region.g;
			atlasRegion.g = region.f;
			atlasRegion.i = region.h;
			atlasRegion.j = region.n;
			atlasRegion.k = region.o;
			// Regions marked by the flip option are flipped vertically.
			if (region.m) atlasRegion.flip(false, true);
			c.a(atlasRegion);
		}
	}

	public static class AtlasPackData extends TextureAtlas.TextureAtlasData {
	    public AtlasPackData (ResourceEntry packFile, boolean flip) {
	        byte[] bytes = packFile.loadBytes();
	        // Null bytes leave the data without pages or regions instead of failing.
	        if (null != bytes) {
	        	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
				InputStreamReader inputStreamReader_Temp = new InputStreamReader(byteArrayInputStream);
				InputStreamReader inputStreamReader = inputStreamReader_Temp;
	        	BufferedReader reader = new BufferedReader(inputStreamReader, 64);

				PageImage pageImage = null;
				try {
					while (true) {
						String line = reader.readLine();
						if (line == null) break;
						// A blank line ends the current page, so the next non-blank line is read
						// as a new page image name.
						if (line.trim().length() == 0) {
							pageImage = null;
						} else if (pageImage == null) {
							String imageName = line;
							// Page images are resolved relative to the pack file's folder. For
							// example, "ui/main.atlas" with page "main.png" gives "ui/main.png".
							int separtor = packFile.getFileName().lastIndexOf("/");
							if (separtor != -1) {
								imageName = packFile.getFileName().substring(0, separtor + 1) + imageName;
							} 
							
							ResourceEntry file = new ResourceEntry(packFile.getLoader(), imageName);
							Pixmap.Format format = Pixmap.Format.valueOf(PackedTextureAtlas.a(reader));
							PackedTextureAtlas.b(reader);
							Texture.TextureFilter min = Texture.TextureFilter.valueOf(PackedTextureAtlas.a_4[0]);
							Texture.TextureFilter max = Texture.TextureFilter.valueOf(PackedTextureAtlas.a_4[1]);
							String direction = PackedTextureAtlas.a(reader);
							Texture.TextureWrap repeatX = Texture.TextureWrap.ClampToEdge;
							Texture.TextureWrap repeatY = Texture.TextureWrap.ClampToEdge;

							// Only "x", "y" and "xy" turn on Repeat; any other value clamps both
							// axes.
							if (direction.equals("x"))
								repeatX = Texture.TextureWrap.Repeat;
							else if (direction.equals("y"))
								repeatY = Texture.TextureWrap.Repeat;
							else if (direction.equals("xy")) {
								repeatX = Texture.TextureWrap.Repeat;
								repeatY = Texture.TextureWrap.Repeat;
							}
							pageImage = new PageImage(file, min.a(), format, min, max, repeatX, repeatY);
							a_4.a(pageImage);
						} else {
							boolean rotate = Boolean.valueOf(PackedTextureAtlas.a(reader));
							PackedTextureAtlas.b(reader);
							int left = Integer.parseInt(PackedTextureAtlas.a_4[0]);
							int top = Integer.parseInt(PackedTextureAtlas.a_4[1]);
							PackedTextureAtlas.b(reader);
							int width = Integer.parseInt(PackedTextureAtlas.a_4[0]);
							int height = Integer.parseInt(PackedTextureAtlas.a_4[1]);

							TextureAtlas.TextureAtlasData.Region region = new TextureAtlas.TextureAtlasData.Region();
							region.a = pageImage;
							region.i = left;
							region.j = top;
							region.k = width;
							region.l = height;

							region.c = line; // Name
							
							region.h = rotate;
							
							// Only a result of 4 is treated as a split line. Otherwise the values
							// just read in a_4 supply region.f and region.g below. When splits are
							// present without a pad, the second line's values are used instead.
							int readCount = PackedTextureAtlas.b(reader);

							if (readCount == 4) { // split is optional
								region.n = new int[] {Integer.parseInt(PackedTextureAtlas.a_4[0]), Integer.parseInt(PackedTextureAtlas.a_4[1]), Integer.parseInt(PackedTextureAtlas.a_4[2]), Integer.parseInt(PackedTextureAtlas.a_4[3])};
								if (PackedTextureAtlas.b(reader) == 4) {
									region.o = new int[] {Integer.parseInt(PackedTextureAtlas.a_4[0]), Integer.parseInt(PackedTextureAtlas.a_4[1]), Integer.parseInt(PackedTextureAtlas.a_4[2]), Integer.parseInt(PackedTextureAtlas.a_4[3])};
									
									// pad is optional, but only present with splits
									PackedTextureAtlas.b(reader);									
								}								
							}

							region.f = Integer.parseInt(PackedTextureAtlas.a_4[0]);
							region.g = Integer.parseInt(PackedTextureAtlas.a_4[1]);

							PackedTextureAtlas.b(reader);
							
							region.d = Integer.parseInt(PackedTextureAtlas.a_4[0]);
							region.e = Integer.parseInt(PackedTextureAtlas.a_4[1]);
							region.b = Integer.parseInt(PackedTextureAtlas.a(reader));

							// The flip option marks every region of the file.
							if (flip) region.m = true;
							b_3.a(region);
						}
					}
				} catch (Exception ex) {
					// Any parse failure, such as a bad number, an unknown enum name or a line
					// missing at end of file, is rethrown with the pack file name.
					throw new UIException("Error reading pack file: " + packFile.getFileName(), ex);
				} finally {
					// The reader is closed on both success and failure.
					ac.a(reader);
				}

				new ab().a(b_3.a_4, PackedTextureAtlas.d, 0, b_3.b);
	        }
	    }

	    static public class PageImage extends TextureAtlas.TextureAtlasData.Page {
	        public final ResourceEntry file;

	        public PageImage (ResourceEntry handle, boolean useMipMaps, Pixmap.Format format, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter,
	                Texture.TextureWrap uWrap, Texture.TextureWrap vWrap) {
	        	
	            // The null first argument is what makes loadFromData build the page texture from
	            // file later.
	            super(null, useMipMaps, format, minFilter, magFilter, uWrap, vWrap);
	            file = handle;
	        }
	    }
	}
}
