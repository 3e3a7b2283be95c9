/*
 * Packs named images into fixed-size pixmap pages, tracking free space on each page with a binary
 * tree of split nodes, and turns those pages into textures and atlas regions. insert finds a slot
 * on the current page through insertNode and draws the image through copyToCurrentPage. When the
 * page is full, it opens a new page and retries. Each page's names list holds regions not yet put
 * into an atlas, and the atlas methods upload the page and clear that list. With file caching,
 * pages are saved as cim image files plus info files, and the constructor reloads them by
 * replaying the saved rects into fresh node trees. Public methods and the save thread all lock the
 * packer instance.
 */
package com.milarix.launcherframework.resources;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 图片库的内存管理中心：把图片逐个绘制到一张或多张页（Pixmap/Texture）上，
 * 并支持把打包结果保存为cim缓存文件，下次启动时直接读取。
 */
public class TexturePacker {
	/**
	 * Texture data backed by a page pixmap that reports itself as managed, so libGDX can re-upload
	 * it from the pixmap after the GL context is lost.
	 */
	public class PixmapTexture extends PixmapTextureData {

		public PixmapTexture(Pixmap data, Pixmap.Format format, boolean useMipMaps) {
			// The final false keeps the texture data from disposing the pixmap on its own; the
			// packer disposes page pixmaps only in releasePixmap.
			super(data, format, useMipMaps, false);
		}

		@Override
		public boolean isManaged() {
			return true;
		}
	}

	/**
	 * One packing surface. rects maps each name to the image area without padding or border, in
	 * insertion order. names lists entries drawn but not yet turned into atlas regions.
	 */
	public class Page {
		Node root;
		Texture texture;
		Pixmap pixmap;
		OrderedMap<String, Rectangle> rects;
		Array<String> names = new Array<String>();
	}

	/**
	 * A leaf with atlasFileName set is occupied, a node with two children has been split, and a
	 * leaf with neither is free space.
	 */
	static final class Node {
		public Node(int x, int y, int width, int height, Node child1, Node child2, String atlasFileName) {
			this.rect = new Rectangle(x, y, width, height);
			this.child1 = child1;
			this.child2 = child2;
			this.atlasFileName = atlasFileName;
		}

		public Node() {
			this.rect = new Rectangle();
		}

		public Rectangle rect;
		public Node child1;
		public Node child2;
		public String atlasFileName;
	}

	private interface ResultCallback {
		void onResult(boolean success);
	}

	// 如果为true，则尝试清空缓存cim文件，重新生成。
	private boolean needsReset = true;
	// 最大缓存cim文件的数量。
	private int maxCacheFiles = 10;
	private int cachedFileCount = 0;
	/**
	 * Monitor that the constructor waits on until the cache-load callback sets loaded;
	 * loadCachedPages calls back on the calling thread before it returns.
	 */
	private Object lock = new Object();
	private boolean loaded = false;
	/**
	 * Pages in creation order; a page's index here is also the number in its cim file names.
	 */
	final Array<Page> pages = new Array<Page>();
	final int pageWidth;
	final int pageHeight;
	final Pixmap.Format pixelFormat;
	final boolean duplicateBorder;
	final int padding;
	/**
	 * The only page insert draws into; it keeps its pixmap when other pages release theirs.
	 */
	Page currentPage;
	private String cacheName;
	private String infoName;
	private String cacheDir;
	/**
	 * Cache mode bits after fallback: 0x100 memory only, 0x200 local storage, 0x400 external
	 * storage.
	 */
	private int flags;
	boolean finished;

	/**
	 * Memory-only packer: it sets no cache directory or name and starts with one empty page, so
	 * fillAtlas never saves pages to files.
	 */
	public TexturePacker(int pageWidth, int pageHeight, Pixmap.Format format, int padding, boolean duplicateBorder, String cacheName) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.pixelFormat = format;
		this.padding = padding;
		this.duplicateBorder = duplicateBorder;

		addPage();
	}

	/**
	 * 图片打包的构造函数。
	 * @param pageWidth 每页的宽度
	 * @param pageHeight 每页的高度
	 * @param format 图片格式
	 * @param padding 图片之间的间距
	 * @param duplicateBorder 是否复制图片边缘的像素
	 * @param cacheName 本次打包的图片名字。
	 * @param flags 缓存方式：0x100 只在内存中，0x200 本地存储，0x400 外部存储
	 */
	public TexturePacker(int pageWidth, int pageHeight, Pixmap.Format format, int padding, boolean duplicateBorder, String cacheName,
			int flags) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.pixelFormat = format;
		this.padding = padding;
		this.duplicateBorder = duplicateBorder;
		this.cacheName = cacheName;
		// 生成该图片打包的缓存文件名
		this.infoName = "info_" + cacheName;
		Context context = UIAndroidHelper.getContext();
		// A stored preference can force the cache to be rebuilt instead of read.
		this.needsReset = LauncherConfigPrefs.shouldClearPackCache(context);
		this.maxCacheFiles = LauncherConfigPrefs.getLfResourcePackMaxPageCount(context);

		ThemeInfo themeInfo = ResourceManager.getInstance().getPrimaryTheme();
		if (themeInfo.localFile) {
			// 如果为本地文件，则清空重试。
			needsReset = true;
		}

		// Fallbacks run in order, so local storage can drop to external and then to memory.
		// Example: flags 0x200 with both storages low ends as 0x100 with a forced rebuild.
		this.flags = flags;
		// 确定缓存目录
		if ((this.flags & 0x200) != 0) {
			if (StoragePaths.isInternalStorageLow()) {
				this.flags &= ~0x200;
				this.flags |= 0x400;
			} else {
				this.cacheDir = Gdx.files.getLocalStoragePath();
			}
		}

		if ((this.flags & 0x400) != 0) {
			if (StoragePaths.isExternalStorageLow()) {
				this.flags &= ~0x400;
				this.flags |= 0x100;
				this.needsReset = true;
			} else {
				this.cacheDir = Gdx.files.getExternalStoragePath() + StoragePaths.getPackerPath(context);
			}
		}

		// Memory-only mode has nothing to read, so it always starts from an empty page.
		if ((this.flags & 0x100) != 0) {
			this.needsReset = true;
		}

		// File names are built as cacheDir + name + index + ".cim", so the directory needs a
		// trailing slash.
		if ((this.flags & 0x400) != 0 || (this.flags & 0x200) != 0) {
			int strLen = cacheDir.length();
			if (strLen > 0 && cacheDir.charAt(strLen - 1) != '/') {
				cacheDir += "/";
			}

			// A missing directory is created; an existing path that is not a directory aborts
			// construction.
			final FileHandle dir = new FileHandle(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			} else if (!dir.isDirectory()) {
				throw new UIException("Invalid path.");
			}
		}

		// Rebuild path: it clears the stored flag so the next start can reuse the cache, deletes
		// this cache's cim files, and starts with an empty page.
		if (needsReset) {
			needsReset = false;
			// 还原缓存标志
			LauncherConfigPrefs.setClearPackCache(context, false);
			// 清理缓存文件
			deleteStaleFiles();
			addPage();
		} else {
			// On failure, the callback discards partly loaded files and starts fresh; either way
			// it sets loaded and wakes the waiter.
			loadCachedPages(new ResultCallback() {
				@Override
				public void onResult(boolean success) {
					if (!success) {
						// 清理缓存文件
						deleteStaleFiles();
						addPage();
						loaded = true;
					} else {
						loaded = true;
					}
					synchronized (lock) {
						lock.notify();
					}
				}
			});
			// Because the callback has already run, loaded is normally true and the loop does not
			// block; an interrupt is only printed and ends the wait.
			synchronized (lock) {
				try {
					while (!loaded) {
						lock.wait();
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/** Creates and returns a texture atlas from the unpacked page images. */
	public synchronized TextureAtlas createAtlas(Texture.TextureFilter minFilter, Texture.TextureFilter magFilter, boolean useMipMaps) {
		// Builds a new atlas holding a region for every entry in every non-empty page, including
		// entries renamed with the delete_ prefix.
		final TextureAtlas atlas = new TextureAtlas();

		for (Page page : pages) {
			if (page.rects.size == 0) {
				continue;
			}

			// Only the current page is uploaded again, since earlier pages are no longer drawn
			// into; its names are then no longer pending for restoreAtlas.
			if (page == currentPage) {
				PixmapTexture pt = new PixmapTexture(page.pixmap, page.pixmap.getFormat(), useMipMaps);
				if (page.texture != null) {
					page.texture.load(pt);
				} else {
					page.texture = new Texture(pt);
				}
				page.texture.setFilter(minFilter, magFilter);
				page.names.clear();
			}

			ObjectMap.Keys<String> keys = page.rects.keys();
			for (String name : keys) {
				Rectangle rect = page.rects.get(name);
				// rect is the image area only, so the region excludes padding and duplicated
				// border pixels.
				TextureRegion image = new TextureRegion(page.texture, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
				atlas.addRegion(name, image);
			}
		}
		return atlas;
	}

	/** Updates the provided texture atlas from unpacked page images. */
	public synchronized void updateAtlas(TextureAtlas atlas, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter, boolean useMipMaps) {
		// Only pages with pending names are re-uploaded from their pixmaps; other pages and
		// regions are left as they are.
		for (Page page : pages) {
			if (page.names.size <= 0) {
				continue;
			}

			PixmapTexture pt = new PixmapTexture(page.pixmap, page.pixmap.getFormat(), useMipMaps);
			if (page.texture != null) {
				page.texture.load(pt);
			} else {
				page.texture = new Texture(pt);
			}
			page.texture.setFilter(minFilter, magFilter);

			for (String name : page.names) {
				Rectangle rect = page.rects.get(name);
				// An existing region keeps its coordinates and is pointed at the page texture; a
				// different texture it held before is disposed.
				TextureRegion image = atlas.findRegion(name);
				if (image == null) {
					image = new TextureRegion(page.texture, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
					atlas.addRegion(name, image);
				} else {
					Texture texture = image.getTexture();
					image.setTexture(page.texture);
					if (texture != null && texture != page.texture) {
						texture.dispose();
					}
				}
			}
		}
	}

	/** Creates or updates the provided texture atlas from unpacked page images. */
	public synchronized TextureAtlas fillAtlas(TextureAtlas atlas, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter, boolean useMipMaps) {
		if (atlas == null) {
			atlas = new TextureAtlas();
		}
		boolean needsReset = false;
		int index = 0;
		// index follows the page's position in pages and picks the cim file number that saveAsync
		// writes.
		for (Page page : pages) {
			// 异步保存的页由保存线程释放pixmap
			boolean needsRelease = true;
			if (page.rects.size != 0) {
				// First upload of this page: it builds the texture from the pixmap and adds or
				// retargets regions for the pending names.
				if (page.texture == null) {
					if (page.names.size > 0) {
						// 生成texture
						page.texture = new Texture(new PixmapTexture(page.pixmap, page.pixmap.getFormat(), useMipMaps));
						page.texture.setFilter(minFilter, magFilter);

						for (String name : page.names) {
							Rectangle rect = page.rects.get(name);
							TextureRegion image = atlas.findRegion(name);
							if (image == null) {
								image = new TextureRegion(page.texture, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
								atlas.addRegion(name, image);
							} else {
								image.setTexture(page.texture);
							}
						}
						page.names.clear();
						// 使用文件缓存时，异步保存该页。
						if ((this.flags & 0x100) == 0
								&& ((this.flags & 0x400) != 0 || (this.flags & 0x200) != 0)) {
							// saveAsync always returns true, so the save thread, not this loop,
							// releases the page's pixmap once it has been written, unless it is
							// still the current page.
							needsRelease = !saveAsync(page, index);
						}
					}
				} else if (page.names.size > 0) {
					if ((this.flags & 0x100) != 0) {
						needsReset = true;
					} else if ((this.flags & 0x400) != 0 || (this.flags & 0x200) != 0) {
						needsReset = true;
						needsRelease = !saveAsync(page, index);
					}
					page.texture.load(page.texture.getTextureData());
					for (String name : page.names) {
						Rectangle rect = page.rects.get(name);
						TextureRegion image = atlas.findRegion(name);
						if (image == null) {
							image = new TextureRegion(page.texture, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
							atlas.addRegion(name, image);
						} else {
							image.setTexture(page.texture);
						}
					}
					page.names.clear();
				}
			}
			// Counted for every page, skipped or not, so index stays equal to the page's position.
			index++;
			// 释放pixmap
			if (needsRelease && page != currentPage) {
				releasePixmap(page);
			}
		}

		return atlas;
	}

	/**
	 * Hides an entry by renaming it to delete_ + name in place. Its space stays occupied and its
	 * rect is kept, but findRect no longer finds the old name.
	 */
	public synchronized void removeTexture(String name) {
		for (Page page : pages) {
			if (page.rects.size <= 0) {
				continue;
			}

			Rectangle rect = page.rects.get(name);
			if (rect == null) {
				continue;
			}
			// orderedKeys is the map's live key order. Example: keys [a, b, c]; removing b gives
			// [a, c], putting delete_b appends it as [a, c, delete_b], and pop plus insert at 1
			// gives [a, delete_b, c]. That keeps the saved order used to rebuild the node tree.
			Array<String> keys = page.rects.orderedKeys();
			int keyIndex = keys.indexOf(name, false);
			page.rects.remove(name);
			if (page.rects.put("delete_" + name, rect) == null) {
				keys.insert(keyIndex, keys.pop());
			}
			// 记录被删除的名字
			Context context = UIAndroidHelper.getContext();
			// The name is stored so that readPageInfo renames it the same way when the cache is
			// next loaded.
			LauncherConfigPrefs.addDynamicApp(context, name);
			// Only the first page holding the name is changed.
			break;
		}
	}

	/** 在后台线程把Pixmap及其图片信息保存为cim文件，便于下次直接读取 */
	private boolean saveAsync(final Page page, final int index) {
		// The thread locks the packer, so it cannot write until the synchronized caller such as
		// fillAtlas has returned. Example: cacheDir "/c/", cacheName "icons", index 2 writes
		// /c/icons2.cim and /c/info_icons2.cim.
		new Thread() {
			@Override
			public void run() {
				try {
					synchronized (TexturePacker.this) {
						String cimFileName = cacheDir + cacheName + index + ".cim";
						// The pixmap may already have been released, in which case only the info
						// file is written.
						if (page.pixmap != null) {
							PixmapIO.writeCIM(new FileHandle(cimFileName), page.pixmap);
						}

						String cimInfoFileName = cacheDir + infoName + index + ".cim";
						writePageInfo(page, cimInfoFileName);
						if (page != currentPage) {
							releasePixmap(page);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}
		}.start();
		return true;
	}

	// 清理掉之前的缓存pages。
	private void deleteStaleFiles() {
		// With no cache directory nothing is deleted and pages are kept.
		if (cacheDir != null) {
			File file = new File(cacheDir);
			File[] files = file.listFiles();

			if (files != null) {
				// Pages are discarded here because the files that backed them are about to be
				// removed.
				pages.clear();

				for (File f : files) {
					if (f == null) {
						continue;
					}
					// Deletes any .cim file whose name starts with either the image prefix or the
					// info prefix.
					if (f.isFile() && f.getName() != null
							&& (f.getName().startsWith(cacheName) || f.getName().startsWith(infoName))
							&& f.getName().endsWith(".cim")) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * 读取缓存的cim文件，并通过回调返回是否读取成功。
	 * */
	private void loadCachedPages(ResultCallback callback) {
		// 1. check directory exists.
		if (cacheDir == null) {
			callback.onResult(false);
			return;
		}

		File dirFile = new File(cacheDir);
		if (!dirFile.exists()) {
			callback.onResult(false);
			return;
		}

		// 2. check numbers of cached files, 必须是连续的0-cachedFileCount个文件才算有效。
		final Context context = UIAndroidHelper.getContext();
		try {
			// Counts only files whose names begin with cacheName, so the info_ files are not
			// included and cachedFileCount is the number of page images.
			File[] files = dirFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith(cacheName) && name.endsWith(".cim");
				}
			});

			if (files == null || files.length == 0) {
				callback.onResult(false);
				return;
			}

			cachedFileCount = files.length;

			// Example: with maxCacheFiles 10, ten cached pages are rejected and the cache is
			// rebuilt.
			if (cachedFileCount >= maxCacheFiles) {
				callback.onResult(false);
				return;
			}

			// 3. check file contents. 检查每个数据文件。
			final String dynamicList = LauncherConfigPrefs.getDynamicApp(context);
			// Each index from 0 to count - 1 must have both files. Example: files icons0 and
			// icons2 give a count of 2, so icons1 is looked for, is missing, and loading fails.
			for (int i = 0; i < cachedFileCount; i++) {
				File infoFile = null;
				File cimFile = new File(dirFile, cacheName + i + ".cim");
				if (!cimFile.exists() ||
					!cimFile.isFile() || 
					 cimFile.getName() == null) {
					callback.onResult(false);
					break;
				}
				// 检查图片列表信息
				infoFile = new File(dirFile, infoName + i + ".cim");
				if (!infoFile.exists() ||
					!infoFile.isFile() || 
					 infoFile.getName() == null) {
					callback.onResult(false);
					break;
				}
				// 设置对应的Pages
				Page page = new Page();
				// Only the last page is read back as a pixmap, so packing can continue on it;
				// earlier pages go straight to GPU textures and have no pixmap.
				if (i == cachedFileCount - 1) {
					// 最后一页继续用于打包，需要读取pixmap数据
					page.root = new Node(0, 0, pageWidth, pageHeight, null, null, null);
					page.pixmap = PixmapIO.readCIM(new FileHandle(cimFile));
				} else {
					page.texture = new Texture(new FileHandle(cimFile));
					page.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					page.root = new Node(0, 0, pageWidth, pageHeight, null, null, null);
				}

				// 读取图片信息
				if (!readPageInfo(page, infoFile, dynamicList)) {
					callback.onResult(false);
					break;
				}
				// Success is reported once the last page's info has been read; the page is still
				// added below in the same call.
				if (i == cachedFileCount - 1) {
					callback.onResult(true);
				}
				pages.add(page);
				// After the loop, the last loaded page is the current page.
				currentPage = page;
			}
		} catch (Exception ex) {
			callback.onResult(false);
		} finally {
			// The removed-name list is cleared whether loading worked or not, since any renames it
			// caused were written back to the info files while reading.
			LauncherConfigPrefs.clearDynamicApp(context);
		}
	}

	/**
	 * 读取页的图片信息，并在该页的节点树上重新占用对应的位置。
	 * */
	private boolean readPageInfo(Page page, File cimInfoFile, String dynamicList) {
		// Info format: an int count, then for each entry a UTF name and the floats x, y, width and
		// height.
		boolean needsUpdate = false;
		FileInputStream fis = null;
		DataInputStream dis = null;
		page.rects = new OrderedMap<String, Rectangle>();
		try {
			fis = new FileInputStream(cimInfoFile);
			dis = new DataInputStream(fis);
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				String name = dis.readUTF();

				// A substring match against the stored removed-name list marks the entry as
				// deleted and asks for the file to be rewritten.
				if (dynamicList.indexOf(name) > -1) {
					name = "delete_" + name;
					needsUpdate = true;
				}

				Rectangle rect = new Rectangle();
				rect.x = dis.readFloat();
				rect.y = dis.readFloat();
				rect.width = dis.readFloat();
				rect.height = dis.readFloat();
				// 要打包进texture中的矩阵
				int adjust = padding + (duplicateBorder ? 1 : 0);
				adjust <<= 1;
				Rectangle packRect = new Rectangle();
				packRect.width = rect.width + adjust;
				packRect.height = rect.height + adjust;
				adjust >>= 1;
				packRect.x = rect.x - adjust;
				packRect.y = rect.y - adjust;
				// 记录下名字
				Node newNode = insertNode(page.root, packRect);
				newNode.atlasFileName = name;
				page.rects.put(name, rect);
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// Runs even after a failed read; it saves the renamed names so they persist once the
			// removed-name list is cleared.
			if (needsUpdate) {
				writePageInfo(page, cimInfoFile.getPath());
			}
		}
		return false;
	}

	/** 保存图片信息。 */
	private void writePageInfo(Page page, String cimInfoFile) {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			fos = new FileOutputStream(cimInfoFile);
			dos = new DataOutputStream(fos);
			Array<String> keys = page.rects.orderedKeys();
			dos.writeInt(keys.size);
			for (String key : keys) {
				dos.writeUTF(key);
				Rectangle rect = page.rects.get(key);
				dos.writeFloat(rect.x);
				dos.writeFloat(rect.y);
				dos.writeFloat(rect.width);
				dos.writeFloat(rect.height);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/** 根据图片的name，在当前页上分配空间并绘制图片；name已存在时抛出异常，当前页放不下时新开一页。
	 *  注意：绘制的时候会包含重复绘制边框的一个像素。
	 *  @return 返回图片在页上的矩形；finish之后返回null。
	 * */
	public synchronized Rectangle insert(String name, Pixmap image) {
		// After finish, inserts are ignored and null is returned.
		if (this.finished) {
			return null;
		}

		// Names must be unique across all pages, not just the current one.
		if (findRect(name) != null) {
			throw new RuntimeException("Key with name '" + name + "' is already in map");
		}

		int width = image.getWidth();
		int height = image.getHeight();

		// 边框（间距与复制的边缘像素）占用的宽度
		int adjustedPackWidth = padding + (duplicateBorder ? 1 : 0);
		adjustedPackWidth <<= 1;

		// pack_r记录的是包含边框的矩形。
		Rectangle pack_r = new Rectangle(0, 0, width + adjustedPackWidth, height + adjustedPackWidth);

		// Rejecting oversized images here also keeps the retry below from adding empty pages
		// forever.
		if (pack_r.getWidth() > this.pageWidth || pack_r.getHeight() > this.pageHeight) {
			throw new GdxRuntimeException("page size for '" + name + "' to small");
		}

		// 返回空间的目标分配矩阵。
		Node newNode = insertNode(currentPage.root, pack_r);
		if (newNode != null) {
			newNode.atlasFileName = name;
			Rectangle r = new Rectangle(newNode.rect);

			// 获取绘制矩阵（去除Pack矩阵）
			return copyToCurrentPage(name, image, r, adjustedPackWidth);
		} else {
			// 当前页已满，新开一页后重试
			addPage();
			// The retry runs on a fresh empty page, where the size check above guarantees a fit.
			Rectangle r = insert(name, image);
			return r;
		}
	}

	/**
	 * 添加一个新的纹理页
	 * */
	private void addPage() {
		// Earlier pages keep their trees and rects, but insert stops searching them once this page
		// becomes current.
		Page page = new Page();
		page.pixmap = new Pixmap(this.pageWidth, this.pageHeight, this.pixelFormat);
		page.root = new Node(0, 0, this.pageWidth, this.pageHeight, null, null, null);
		page.rects = new OrderedMap<String, Rectangle>();
		pages.add(page);
		currentPage = page;
	}

	/**
	 * 在给定的节点树上，找一个能放下矩形的节点。
	 * 
	 * @param node 查找的起点，每次从页的根节点开始。
	 * @param rect 需要匹配的矩阵。
	 * */
	private Node insertNode(Node node, Rectangle rect) {

		// Split node: try the first child and fall back to the second.
		if (node.atlasFileName == null && node.child1 != null && node.child2 != null) {
			Node newNode = insertNode(node.child1, rect);
			if (newNode == null) {
				newNode = insertNode(node.child2, rect);
			}
			return newNode;
		} else {
			if (node.atlasFileName != null) {
				return null;
			}

			// Exact fit: the node is returned, and the caller marks it occupied by setting
			// atlasFileName.
			if (node.rect.width == rect.width && node.rect.height == rect.height) {
				return node;
			}

			if (node.rect.width < rect.width || node.rect.height < rect.height) {
				return null;
			}

			// 分配一个空闲的区域：沿剩余空间较大的方向切分为两个子节点
			node.child1 = new Node();
			node.child2 = new Node();

			// Cuts along the axis with more room left. Example: a 256x256 node and a 36x26 rect
			// give deltas 220 and 230, so it cuts horizontally into 256x26 over 256x230. Recursing
			// then cuts 256x26 into 36x26 and 220x26, and the first part fits exactly.
			int deltaWidth = (int) node.rect.width - (int) rect.width;
			int deltaHeight = (int) node.rect.height - (int) rect.height;

			if (deltaWidth > deltaHeight) {
				node.child1.rect.x = node.rect.x;
				node.child1.rect.y = node.rect.y;
				node.child1.rect.width = rect.width;
				node.child1.rect.height = node.rect.height;

				node.child2.rect.x = node.rect.x + rect.width;
				node.child2.rect.y = node.rect.y;
				node.child2.rect.width = node.rect.width - rect.width;
				node.child2.rect.height = node.rect.height;
			} else {
				node.child1.rect.x = node.rect.x;
				node.child1.rect.y = node.rect.y;
				node.child1.rect.width = node.rect.width;
				node.child1.rect.height = rect.height;

				node.child2.rect.x = node.rect.x;
				node.child2.rect.y = node.rect.y + rect.height;
				node.child2.rect.width = node.rect.width;
				node.child2.rect.height = node.rect.height - rect.height;
			}
			// child1 matches the rect on one side, so this recursion splits at most once more
			// before an exact fit.
			return insertNode(node.child1, rect);
		}
	}

	/**
	 * Turns the padded slot into the image area. Example: slot (0, 0, 36, 26) with adjust 6
	 * becomes (3, 3, 30, 20).
	 */
	private Rectangle copyToCurrentPage(String name, Pixmap image, Rectangle rect, int adjust) {
		// 调整rect方便计算Region数据
		rect.width -= adjust;
		rect.height -= adjust;
		rect.x += (adjust >> 1);
		rect.y += (adjust >> 1);

		// 存储新增数据
		currentPage.rects.put(name, rect);

		final Pixmap.Blending oldBlend = currentPage.pixmap.getBlending();
		// Blending None copies pixels and alpha as they are instead of mixing them with what is
		// already on the page.
		currentPage.pixmap.setBlending(Pixmap.Blending.None);
		currentPage.pixmap.drawPixmap(image, (int) rect.x, (int) rect.y);

		// Copies the image's edge pixels into the one-pixel ring around rect; any padding beyond
		// that ring is left untouched.
		if (this.duplicateBorder) {
			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();

			// 四个角
			currentPage.pixmap.drawPixmap(image, 0, 0, 1, 1, (int) rect.x - 1, (int) rect.y - 1, 1, 1);
			currentPage.pixmap.drawPixmap(image, imageWidth - 1, 0, 1, 1, (int) rect.x + (int) rect.width, (int) rect.y
					- 1, 1, 1);
			currentPage.pixmap.drawPixmap(image, 0, imageHeight - 1, 1, 1, (int) rect.x - 1, (int) rect.y
					+ (int) rect.height, 1, 1);
			currentPage.pixmap.drawPixmap(image, imageWidth - 1, imageHeight - 1, 1, 1, (int) rect.x
					+ (int) rect.width, (int) rect.y + (int) rect.height, 1, 1);
			// 四条边
			currentPage.pixmap.drawPixmap(image, 0, 0, imageWidth, 1, (int) rect.x, (int) rect.y - 1,
					(int) rect.width, 1);
			currentPage.pixmap.drawPixmap(image, 0, imageHeight - 1, imageWidth, 1, (int) rect.x, (int) rect.y
					+ (int) rect.height, (int) rect.width, 1);

			currentPage.pixmap.drawPixmap(image, 0, 0, 1, imageHeight, (int) rect.x - 1, (int) rect.y,
					1, (int) rect.height);
			currentPage.pixmap.drawPixmap(image, imageWidth - 1, 0, 1, imageHeight, (int) rect.x
					+ (int) rect.width, (int) rect.y, 1, (int) rect.height);
		}
		currentPage.pixmap.setBlending(oldBlend);

		// Marks the image as pending so the next atlas call creates its region.
		currentPage.names.add(name);

		return rect;
	}

	/**
	 * 在已有的页表中，查找某个图片的矩阵信息。
	 * 
	 * @param name 名字
	 * @return 返回匹配矩阵
	 */
	public synchronized Rectangle findRect(String name) {
		// Returns the first match in page order; renamed entries are stored under their delete_
		// key.
		for (Page page : pages) {
			Rectangle rect = page.rects.get(name);
			if (rect != null) {
				return rect;
			}
		}
		return null;
	}

	/**
	 * 结束打包，释放所有页的pixmap。
	 */
	public synchronized void finish() {
		// Releases every page's pixmap, including the current one, and stops further inserts.
		for (Page page : pages) {
			releasePixmap(page);
		}
		finished = true;
	}

	private void releasePixmap(Page page) {
		// With the legacy Adreno setting, pixmaps are kept in memory instead of being disposed.
		boolean bIsLegacyAdreno = UIConfiguration.getInstance().isLegacyAdreno();
		if(!bIsLegacyAdreno){
			if(page.pixmap!=null) {
				page.pixmap.dispose();
				page.pixmap = null;
			}
		}
	}

	/** 重新获取Texture上的内容。 */
	public synchronized void restoreAtlas(TextureAtlas atlas, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter,
																				boolean useMipMaps) {
		// Adds regions only for pending names. A page without a texture gets one built from its
		// pixmap, while an existing texture reloads its own data; then the pending list is
		// cleared.
		for (Page page : pages) {
			if (page.texture == null) {
				if (page.rects.size == 0) {
					continue;
				}
				if (page.names.size > 0) {
					// 还原texture
					page.texture = new Texture(new PixmapTexture(page.pixmap, page.pixmap.getFormat(), useMipMaps));
					page.texture.setFilter(minFilter, magFilter);

					for (String name : page.names) {
						Rectangle r = page.rects.get(name);
						TextureRegion image = new TextureRegion(page.texture, (int) r.x, (int) r.y, (int) r.width, (int) r.height);
						atlas.addRegion(name, image);
					}
					page.names.clear();
				}
			} else {
				if (page.names.size <= 0) {
					continue;
				}
				// 重新加载texture数据
				page.texture.load(page.texture.getTextureData());
				for (String name : page.names) {
					Rectangle r = page.rects.get(name);
					TextureRegion image = new TextureRegion(page.texture, (int) r.x, (int) r.y, (int) r.width, (int) r.height);
					atlas.addRegion(name, image);
				}
				page.names.clear();
				continue;
			}
		}
	}
}
