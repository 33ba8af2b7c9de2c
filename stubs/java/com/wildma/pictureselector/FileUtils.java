// Stand-in for PictureSelector's FileUtils (com.wildma.pictureselector), written for this app: no
// registry serves the library here. Only the cache folder MyApp assigns; picked pictures go there.
package com.wildma.pictureselector;

import java.io.File;

public class FileUtils {
    public static File CACHEPATH;
}
