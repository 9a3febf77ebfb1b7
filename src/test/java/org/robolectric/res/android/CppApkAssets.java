package org.robolectric.res.android;

import static org.robolectric.res.android.CppAssetManager.FileType.kFileTypeDirectory;
import static org.robolectric.res.android.CppAssetManager.FileType.kFileTypeRegular;

import com.google.common.io.ByteStreams;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;

/**
 * Host mend (test class path only): Robolectric 4.18.1's own CppApkAssets, the same in every
 * member but ForEachFile. There Robolectric lists a file of a sub-folder of the asset folder
 * asked for as "sub/file" (AssetManager.list("collage") gives "collage1/layout.xml"), where a
 * device lists the sub-folder itself ("collage1"), as the platform's ApkAssets::ForEachFile does.
 * This class comes before Robolectric's jar on the test class path, so it is the one loaded.
 */
public class CppApkAssets {
  private static final String kResourcesArsc = "resources.arsc";

  ZipArchiveHandle zip_handle_;
  private final ZipFileRO zipFileRO;
  private String path_;
  Asset resources_asset_;
  Asset idmap_asset_;
  private LoadedArsc loaded_arsc_;

  CppApkAssets() {
    this.zipFileRO = null;
  }

  public CppApkAssets(ZipArchiveHandle zip_handle_, String path_) {
    this.zip_handle_ = zip_handle_;
    this.path_ = path_;
    this.zipFileRO = new ZipFileRO(zip_handle_, zip_handle_.zipFile.getName());
  }

  public String GetPath() {
    return path_;
  }

  public LoadedArsc GetLoadedArsc() {
    return loaded_arsc_;
  }

  public static CppApkAssets Load(String path, boolean system) {
    return LoadImpl(-1, path, null, null, system, false);
  }

  public static CppApkAssets LoadAsSharedLibrary(String path, boolean system) {
    return LoadImpl(-1, path, null, null, system, true);
  }

  public static CppApkAssets LoadOverlay(String idmap_path, boolean system) {
    throw new UnsupportedOperationException();
  }

  public static CppApkAssets loadArscFromFd(FileDescriptor fd) {
    CppApkAssets loaded_apk = new CppApkAssets();
    try {
      byte[] bytes = ByteStreams.toByteArray(new FileInputStream(fd));
      StringPiece data = new StringPiece(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN), 0);
      loaded_apk.loaded_arsc_ = LoadedArsc.Load(data, null, false, false);
    } catch (IOException e) {
      return null;
    }
    return loaded_apk;
  }

  static Asset CreateAssetFromFile(String path) {
    throw new UnsupportedOperationException();
  }

  static CppApkAssets LoadImpl(int fd, String path, Asset idmap_asset,
      Idmap.LoadedIdmap loaded_idmap, boolean system, boolean load_as_shared_library) {
    Ref<ZipArchiveHandle> unmanaged_handle = new Ref<>(null);
    if (fd >= 0) {
      throw new UnsupportedOperationException();
    }
    int result = ZipFileRO.OpenArchive(path, unmanaged_handle);
    if (result != 0) {
      System.err.println("Failed to open APK '" + path + "' " + ErrorCodeString(result));
      return null;
    }
    CppApkAssets loaded_apk = new CppApkAssets(unmanaged_handle.get(), path);
    Ref<ZipEntry> entry = new Ref<>(null);
    result = ZipFileRO.FindEntry(loaded_apk.zip_handle_, kResourcesArsc, entry);
    if (result != 0) {
      loaded_apk.loaded_arsc_ = LoadedArsc.CreateEmpty();
      return loaded_apk;
    }
    loaded_apk.resources_asset_ = loaded_apk.Open(kResourcesArsc, Asset.AccessMode.ACCESS_BUFFER);
    if (loaded_apk.resources_asset_ == null) {
      System.err.println("Failed to open '" + kResourcesArsc + "' in APK '" + path + "'.");
      return null;
    }
    loaded_apk.idmap_asset_ = idmap_asset;
    StringPiece data = new StringPiece(
        ByteBuffer.wrap(loaded_apk.resources_asset_.getBuffer(true)).order(ByteOrder.LITTLE_ENDIAN), 0);
    loaded_apk.loaded_arsc_ = LoadedArsc.Load(data, loaded_idmap, system, load_as_shared_library);
    return loaded_apk;
  }

  private static String ErrorCodeString(int error_code) {
    return "error " + error_code;
  }

  public Asset Open(String path, Asset.AccessMode mode) {
    if (zip_handle_ == null || zipFileRO == null) {
      return null;
    }
    ZipFileRO.ZipEntryRO entry = zipFileRO.findEntryByName(path);
    if (entry == null) {
      return null;
    }
    if (entry.entry.getMethod() == ZipEntry.DEFLATED) {
      FileMap map = zipFileRO.createEntryFileMap(entry);
      Asset asset = Asset.createFromCompressedMap(map, (int) entry.entry.getSize(), mode);
      if (asset == null) {
        System.err.println("Failed to decompress '" + path + "'.");
        return null;
      }
      return asset;
    }
    FileMap map = zipFileRO.createEntryFileMap(entry);
    Asset asset = Asset.createFromUncompressedMap(map, mode);
    if (asset == null) {
      System.err.println("Failed to mmap file '" + path + "' in APK '" + path_ + "'");
      return null;
    }
    return asset;
  }

  interface ForEachFileCallback {
    void callback(String string, CppAssetManager.FileType fileType);
  }

  boolean ForEachFile(String root_path, ForEachFileCallback f) {
    if (zip_handle_ == null || zipFileRO == null) {
      return false;
    }
    String root_path_full = root_path;
    if (!root_path_full.endsWith("/")) {
      root_path_full += "/";
    }
    Enumeration<? extends ZipEntry> entries = zip_handle_.zipFile.entries();
    if (!entries.hasMoreElements()) {
      return false;
    }
    Set<String> dirs = new HashSet<>();
    while (entries.hasMoreElements()) {
      ZipEntry entry = entries.nextElement();
      if (!entry.getName().startsWith(root_path_full)) {
        continue;
      }
      String leaf_file_path = entry.getName().substring(root_path_full.length());
      if (leaf_file_path.isEmpty()) {
        continue;
      }
      // the mend: a file below a sub-folder names that sub-folder, as a directory entry does
      if (entry.isDirectory() || leaf_file_path.contains("/")) {
        dirs.add(leaf_file_path.substring(0, leaf_file_path.indexOf("/")));
      } else {
        f.callback(leaf_file_path, kFileTypeRegular);
      }
    }
    for (String dir : dirs) {
      f.callback(dir, kFileTypeDirectory);
    }
    return true;
  }
}
