package com.zalvolin.ibintegrator.objc;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * File type constants.
 */
public enum FileType {
    UNKNOWN,
    STORYBOARD("storyboard"),
    XIB("xib"),
    JAVA_CLASS("class"),
    OBJC_HEADER("h"),
    OBJC_IMP("m"),
    IMAGE("tiff", "tif", "jpg", "jpeg", "gif", "png", "bmp", "bmpf", "ico", "icns", "cur", "xbm"),
    ASSET_CATALOG("xcassets", "assetcatalog"),
    STRINGS("strings"),
    FONT("ttf", "ttc", "otf"),
    PLIST("plist");
    
    private String[] extensions;
    
    private FileType(String... extensions) {
        this.extensions = extensions;
    }
    
    /**
     * The file extension(s) of this particular type.
     */
    private String[] getExtensions() {
        return extensions;
    }

    /**
     * Determine the FileType given a file.
     */
    public static FileType fromFile(File file) {
        return fromExtension(FilenameUtils.getExtension(file.getName()));
    }
    
    /**
     * Finds the {@link FileType} that contains the particular file extension.
     * @param extension the file extension.
     */
    public static FileType fromExtension(String extension) {
        // Scans in declaration order and returns the first type listing the extension; an
        // extension listed under two types resolves to the earlier one.
        for (FileType t : FileType.values()) {
            for (String e : t.getExtensions()) {
                if (e.equals(extension)) {
                    return t;
                }
            }
        }
        return UNKNOWN;
    }
}
