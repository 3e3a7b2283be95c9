/*
 * Builds a libGDX TextureAtlas from a text pack file read through a ResourceLoader. AtlasPackData
 * parses the file into page and region descriptions, resolving each page image relative to the
 * pack file's folder, and loadFromData turns them into textures and AtlasRegions. Pages parsed
 * this way carry no texture, so each one gets a CompressedTextureData that reads the image bytes
 * from the page's ResourceEntry. The parsing helpers readValue and readTuple share the static
 * tuple array, so each tuple must be read out before the next readTuple call overwrites it.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.milarix.uiengine.utils.ResourceEntry;
import com.milarix.uiengine.utils.ResourceLoader;
import com.milarix.uiengine.utils.UIException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;

public class PackedTextureAtlas extends TextureAtlas 
{
    public PackedTextureAtlas () {

    }

    public PackedTextureAtlas(FileHandle packFile) {
    	super(packFile);
	}
    
	/**
	 * A null data object leaves the atlas empty; only AtlasPackData goes through loadFromData, and
	 * any other TextureAtlasData uses the inherited load.
	 */
	public PackedTextureAtlas(TextureAtlas.TextureAtlasData data) {
		if (null != data) {
			if (data instanceof AtlasPackData) {
				loadFromData((AtlasPackData)data);
			}
			else {
				load(data);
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
		// Maps each parsed page to the texture made for it, so the second loop can find each
		// region's texture by its page.
		ObjectMap<TextureAtlas.TextureAtlasData.Page, Texture> pageToTexture = new ObjectMap<TextureAtlas.TextureAtlasData.Page, Texture>();
		Texture texture;
		for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {	
			if (page.texture == null) {
				// No preloaded image is passed, so when the libGDX Texture prepares this data the
				// bytes are read from the page's file entry.
				CompressedTextureData streamTextureData = new CompressedTextureData(((AtlasPackData.PageImage)page).file, null, -1, page.useMipMaps);
				texture = new Texture(streamTextureData);
				texture.setFilter(page.minFilter, page.magFilter);
				texture.setWrap(page.uWrap, page.vWrap);
			} else {
				texture = page.texture;
				texture.setFilter(page.minFilter, page.magFilter);
				texture.setWrap(page.uWrap, page.vWrap);
			}
			getTextures().add(texture);
			pageToTexture.put(page, texture);
		}
		for (TextureAtlas.TextureAtlasData.Region region : data.getRegions()) {
			int width = region.width;
			int height = region.height;
			// Rotated regions (region.rotate) swap the stored width and height.
			TextureAtlas.AtlasRegion atlasRegion = new TextureAtlas.AtlasRegion(pageToTexture.get(region.page), region.left, region.top,
				region.rotate ? height : width, region.rotate ? width : height);
			atlasRegion.index = region.index;
			atlasRegion.name = region.name;
			atlasRegion.offsetX = region.offsetX;
			atlasRegion.offsetY = region.offsetY;
			atlasRegion.originalHeight = region.originalHeight;
			atlasRegion.originalWidth = region.originalWidth;
			atlasRegion.rotate = region.rotate;
			atlasRegion.names = region.names;
			atlasRegion.values = region.values;
			// Regions marked flip by the parser are flipped vertically only.
			if (region.flip) atlasRegion.flip(false, true);
			getRegions().add(atlasRegion);
		}
	}

	// The pack file readers of libGDX 0.9, which TextureAtlas no longer has.
	static final String[] tuple = new String[4];

	/**
	 * Sorts regions by index and puts index -1 last: indices 2, -1, 0 end up in the order 0, 2,
	 * -1.
	 */
	static final Comparator<TextureAtlas.TextureAtlasData.Region> indexComparator = new Comparator<TextureAtlas.TextureAtlasData.Region>() {
		public int compare(TextureAtlas.TextureAtlasData.Region region1, TextureAtlas.TextureAtlasData.Region region2) {
			int i1 = region1.index == -1 ? Integer.MAX_VALUE : region1.index;
			int i2 = region2.index == -1 ? Integer.MAX_VALUE : region2.index;
			return i1 - i2;
		}
	};

	/**
	 * Returns the text after the first colon, trimmed, so "format: RGBA8888" gives "RGBA8888"; a
	 * line with no colon throws.
	 */
	static String readValue(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		int colon = line.indexOf(':');
		if (colon == -1) throw new GdxRuntimeException("Invalid line: " + line);
		return line.substring(colon + 1).trim();
	}

	/** Returns the number of tuple values read (2 or 4). */
	static int readTuple(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		int colon = line.indexOf(':');
		if (colon == -1) throw new GdxRuntimeException("Invalid line: " + line);
		int i, lastMatch = colon + 1;
		// Splits at no more than three commas, so the last value takes the rest of the line: "xy:
		// 2, 3" stops at i = 1 and returns 2, while "split: 1, 2, 3, 4" leaves i = 3 and returns
		// 4; a line with no comma throws.
		for (i = 0; i < 3; i++) {
			int comma = line.indexOf(',', lastMatch);
			if (comma == -1) {
				if (i == 0) throw new GdxRuntimeException("Invalid line: " + line);
				break;
			}
			tuple[i] = line.substring(lastMatch, comma).trim();
			lastMatch = comma + 1;
		}
		tuple[i] = line.substring(lastMatch).trim();
		return i + 1;
	}

	public static class AtlasPackData extends TextureAtlas.TextureAtlasData {
	    /**
	     * Reads the whole pack file into memory and walks it line by line. A blank line closes the
	     * current page. The next non-blank line names a new page image, followed by its format,
	     * filter and repeat lines. Every other line names a region of the open page, followed by
	     * its attribute lines. A null byte array leaves no pages or regions, and any parse error
	     * is rethrown as a UIException naming the pack file.
	     */
	    public AtlasPackData (ResourceEntry packFile, boolean flip) {
	        byte[] bytes = packFile.loadBytes();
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
						if (line.trim().length() == 0) {
							pageImage = null;
						} else if (pageImage == null) {
							String imageName = line;
							// Page image names are relative to the pack file's folder: pack file
							// "ui/skin.pack" and line "skin.png" give "ui/skin.png", and a pack
							// file name without a slash leaves the name unchanged.
							int separtor = packFile.getFileName().lastIndexOf("/");
							if (separtor != -1) {
								imageName = packFile.getFileName().substring(0, separtor + 1) + imageName;
							} 
							
							ResourceEntry file = new ResourceEntry(packFile.getLoader(), imageName);
							Pixmap.Format format = Pixmap.Format.valueOf(PackedTextureAtlas.readValue(reader));
							PackedTextureAtlas.readTuple(reader);
							Texture.TextureFilter min = Texture.TextureFilter.valueOf(PackedTextureAtlas.tuple[0]);
							Texture.TextureFilter max = Texture.TextureFilter.valueOf(PackedTextureAtlas.tuple[1]);
							String direction = PackedTextureAtlas.readValue(reader);
							Texture.TextureWrap repeatX = Texture.TextureWrap.ClampToEdge;
							Texture.TextureWrap repeatY = Texture.TextureWrap.ClampToEdge;

							// Repeat direction "x" repeats only u, "y" repeats only v and "xy"
							// repeats both; any other value keeps both at ClampToEdge.
							if (direction.equals("x"))
								repeatX = Texture.TextureWrap.Repeat;
							else if (direction.equals("y"))
								repeatY = Texture.TextureWrap.Repeat;
							else if (direction.equals("xy")) {
								repeatX = Texture.TextureWrap.Repeat;
								repeatY = Texture.TextureWrap.Repeat;
							}
							// Mipmaps are used exactly when the min filter is a mipmap filter.
							pageImage = new PageImage(file, min.isMipMap(), format, min, max, repeatX, repeatY);
							getPages().add(pageImage);
						} else {
							// Boolean.valueOf gives true only for the text true, ignoring case, so
							// any other value means the region is not rotated.
							boolean rotate = Boolean.valueOf(PackedTextureAtlas.readValue(reader));
							PackedTextureAtlas.readTuple(reader);
							int left = Integer.parseInt(PackedTextureAtlas.tuple[0]);
							int top = Integer.parseInt(PackedTextureAtlas.tuple[1]);
							PackedTextureAtlas.readTuple(reader);
							int width = Integer.parseInt(PackedTextureAtlas.tuple[0]);
							int height = Integer.parseInt(PackedTextureAtlas.tuple[1]);

							TextureAtlas.TextureAtlasData.Region region = new TextureAtlas.TextureAtlasData.Region();
							region.page = pageImage;
							region.left = left;
							region.top = top;
							region.width = width;
							region.height = height;

							region.name = line; // Name
							
							region.rotate = rotate;
							
							// Only a result of 4 is treated as a split line. Otherwise the values
							// just read in tuple supply the original size below. When splits are
							// present without a pad, the second line's values are used instead.
							int readCount = PackedTextureAtlas.readTuple(reader);

							if (readCount == 4) { // split is optional
								int[] splits = new int[] {Integer.parseInt(PackedTextureAtlas.tuple[0]), Integer.parseInt(PackedTextureAtlas.tuple[1]), Integer.parseInt(PackedTextureAtlas.tuple[2]), Integer.parseInt(PackedTextureAtlas.tuple[3])};
								if (PackedTextureAtlas.readTuple(reader) == 4) {
									region.names = new String[] {"split", "pad"};
									region.values = new int[][] {splits, new int[] {Integer.parseInt(PackedTextureAtlas.tuple[0]), Integer.parseInt(PackedTextureAtlas.tuple[1]), Integer.parseInt(PackedTextureAtlas.tuple[2]), Integer.parseInt(PackedTextureAtlas.tuple[3])}};
									
									// pad is optional, but only present with splits
									PackedTextureAtlas.readTuple(reader);									
								} else {
									region.names = new String[] {"split"};
									region.values = new int[][] {splits};
								}								
							}

							region.originalWidth = Integer.parseInt(PackedTextureAtlas.tuple[0]);
							region.originalHeight = Integer.parseInt(PackedTextureAtlas.tuple[1]);

							PackedTextureAtlas.readTuple(reader);
							
							region.offsetX = Integer.parseInt(PackedTextureAtlas.tuple[0]);
							region.offsetY = Integer.parseInt(PackedTextureAtlas.tuple[1]);
							// The index is the last attribute read for a region, and the sort at
							// the end puts unindexed regions (-1) last.
							region.index = Integer.parseInt(PackedTextureAtlas.readValue(reader));

							if (flip) region.flip = true;
							getRegions().add(region);
						}
					}
				} catch (Exception ex) {
					throw new UIException("Error reading pack file: " + packFile.getFileName(), ex);
				} finally {
					StreamUtils.closeQuietly(reader);
				}

				// The sort runs once, after all pages and regions are read, so regions of
				// different pages are ordered together by index alone.
				getRegions().sort(PackedTextureAtlas.indexComparator);
	        }
	    }

	    static public class PageImage extends TextureAtlas.TextureAtlasData.Page {
	        /**
	         * Where the page image bytes come from; loadFromData passes it to
	         * CompressedTextureData.
	         */
	        public final ResourceEntry file;

	        public PageImage (ResourceEntry handle, boolean useMipMaps, Pixmap.Format format, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter,
	                Texture.TextureWrap uWrap, Texture.TextureWrap vWrap) {
	        	
	            // A page without a texture makes loadFromData build it from file later.
	            this.useMipMaps = useMipMaps;
	            this.format = format;
	            this.minFilter = minFilter;
	            this.magFilter = magFilter;
	            this.uWrap = uWrap;
	            this.vWrap = vWrap;
	            file = handle;
	        }
	    }
	}
}
