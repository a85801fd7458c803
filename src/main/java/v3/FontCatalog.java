/*
 * Scans one folder, without its subfolders, for font files. A missing or unreadable folder gives
 * an empty map rather than an error.
 */
package v3;

import java.io.File;
import java.util.HashMap;

/**
 * The fonts of the system font folder. The folder is the setting postcard.fontDir (a system
 * property), /system/fonts on a device.
 */
public final class FontCatalog
{
/**
 * Maps each .ttf or .otf file's path to its display name, the file name without its extension.
 */
public static HashMap<String, String> getFonts ( )
{
HashMap<String, String> fonts = new HashMap<> ( );
// listFiles returns null when the path is not a readable directory, hence the check below.
File[] files = new File (System.getProperty ("postcard.fontDir", "/system/fonts")).listFiles ( );

if (files != null)
for (File file : files)
{
String name = file.getName ( );

// The match is case-sensitive, so a file named X.TTF is skipped. Both extensions are four
// characters long, which the substring depends on: Roboto.ttf becomes Roboto.
if (name.endsWith (".ttf") || name.endsWith (".otf"))
fonts.put (file.getPath ( ), name.substring (0, name.length ( ) - 4));
}

return fonts;
}
}
