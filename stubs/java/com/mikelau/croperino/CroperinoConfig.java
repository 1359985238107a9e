// Stand-in for Croperino's com.mikelau.croperino.CroperinoConfig (the library isn't served): the
// picture's file name and the folder it goes in, and the request codes of the camera, the gallery
// and the crop, which the fragments' onActivityResult switch on.
package com.mikelau.croperino;

public class CroperinoConfig {
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_FILE = 2;
    public static final int REQUEST_CROP_PHOTO = 3;

    static String imageName;
    static String directory;

    /** The third argument (a raw folder in the library) is not used by this stand-in. */
    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
    }
}
