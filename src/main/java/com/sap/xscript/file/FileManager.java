package com.sap.xscript.file;

import android.content.Context;
import android.os.Environment;

import com.sap.xscript.core.AndroidSystem;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.StringList;

import java.io.File;
import java.io.IOException;

// File operations
public abstract class FileManager {

    // public static void copyFile(String sourceName, String targetName)
    public static void copyFile(String sourceName, String targetName) {
        // Create destination
        FileManager.createParent(targetName);
        // The parent directory of the target is created first so that the copy does not fail on a
        // missing folder.
        DataFileReader f = DataFileReader.open(sourceName);
        f.copyToFile(targetName);
    }

    // Create a directory, including any missing parent directories.
    // This routine does nothing if the directory already exists.
    // public static void createDirectory(String name)
    public static void createDirectory(String name) {
        FileManager.createDirectory(name, true /* createParent */);
    }

    // Create a directory. If the flag is true, create all necessary parent directories.
    // If the flag is false, all parent directories must exist.
    // This routine does nothing if the directory already exists.
    // public static void createDirectory(String name, boolean createParent)
    public static void createDirectory(String name, boolean createParent) {
        // -- Resolve file name
        String nameEx = FileManager.resolveName(name);

        // -- Already exists?
        if (FileManager.fileExists(nameEx)) {
            return;
        }

        // -- Check parent directory
        if (!createParent) {
            // The name is already resolved, so the parent check looks at the final absolute path.
            String parent = parentDirectory(nameEx);
            if (parent != null && !FileManager.isDirectory(parent)) {
                throw FileException.withMessage("createDirectory failed: " + nameEx + " (parent directory does not exist)");
            }
        }

        // -- Call JVM
        File file = new File(nameEx);
        // mkdirs creates any missing ancestors, while mkdir fails if the parent is absent; a false
        // result from either is treated as failure.
        if (createParent ? !file.mkdirs() : !file.mkdir()) {
            throw FileException.withMessage("createDirectory failed: " + nameEx);
        }
    }

    // public static void createParent(String name)
    public static void createParent(String name) {
        String parent = parentDirectory(name);
        if (parent == null) {
            return;
        }
        // -- Create parent
        createDirectory(parent, true /* createParent */);
    }

    // Delete a directory, recursively removing all child files and directories.
    // This routine does nothing if the file does not exist.
    // public static void deleteDirectory(String name)
    public static void deleteDirectory(String name) {
        FileManager.deleteDirectory(name, true /* recursive */);
    }

    // Delete a directory.
    // If the flag is true, recursively remove all child files and directories.
    // If the flag is false, the directory must be empty.
    // This routine does nothing if the file does not exist.
    // public static void deleteDirectory(String name, boolean recursive)
    public static void deleteDirectory(String name, boolean recursive) {
        String nameEx = FileManager.resolveName(name);

        // -- exists?
        if (!fileExists(nameEx)) {
            return;
        }
        if (!isDirectory(nameEx)) {
            throw FileException.withMessage("deleteDirectory failed: " + nameEx + " (file is not a directory)");
        }
        if (recursive) {
            StringList list = FileManager.listFiles(nameEx);
            int length = list.length();
            for (int i = 0; i < length; i++) {
                String entry = list.get(i);
                // Entries from listFiles are full paths, so they can be passed directly to the
                // recursive calls.
                if (isDirectory(entry)) {
                    FileManager.deleteDirectory(entry, recursive);
                }
                else {
                    FileManager.deleteFile(entry);
                }
            }
        }

        // -- Call JVM
        File file = new File(nameEx);
        // A directory can only be removed once it is empty; a non-recursive call on a directory
        // that still has entries fails here.
        if (!file.delete()) {
            throw FileException.withMessage("deleteDirectory failed: " + nameEx);
        }
    }

    // public static void deleteFile(String name)
    public static void deleteFile(String name) {
        String nameEx = FileManager.resolveName(name);

        // -- exists?
        if (!FileManager.fileExists(nameEx)) {
            return;
        }

        // -- Call JVM
        File file = new File(nameEx);
        if (!file.delete()) {
            throw FileException.withMessage("deleteFile: " + nameEx);
        }
    }

    // public static boolean fileExists(String name)
    public static boolean fileExists(String name) {
        String nameEx = resolveName(name);
        Ignore.valueOf_string(nameEx);

        // -- Call JVM
        File file = new File(nameEx);
        return file.exists();
    }

    // Return the length of a file.
    // public static long fileLength(String name)
    public static long fileLength(String name) {
        String nameEx = resolveName(name);
        Ignore.valueOf_string(nameEx);

        // -- Call JVM
        File file = new File(nameEx);
        return file.length();
    }

    // Return true if the specified file is a directory
    // public static boolean isDirectory(String name)
    public static boolean isDirectory(String name) {
        String nameEx = resolveName(name);

        // -- Call JVM
        File file = new File(nameEx);
        return file.isDirectory();
    }

    // Return a list of all child entries of a directory
    // public static StringList listFiles(String name)
    public static StringList listFiles(String name) {
        StringList result = new StringList();
        String nameEx = resolveName(name);

        // -- Call JVM
        File file = new File(nameEx);
        String[] names = file.list();
        if (names != null) {
            for (String s : names) {
                // Each child name is prefixed with the directory so callers get usable paths; if
                // the name is not a directory or cannot be listed, the list is empty.
                s = nameEx + File.separatorChar + s;
                result.add(s);
            }
        }

        return result;
    }

    // public static String localDirectory()
    public static String localDirectory() {
        return AndroidSystem.getRequiredContext().getFilesDir().getAbsolutePath();
    }

    // public static String parentDirectory(String name)
    public static String parentDirectory(String name) {
        // The root and drive-style names such as "C:" have no parent.
        if (StringOperator.equal(name, "/") || StringFunction.endsWith(name, ":")) {
            return null;
        }

        String nameEx = resolveName(name);
        int i = IntMath.max(StringFunction.lastIndexOf(nameEx, "/"), StringFunction.lastIndexOf(nameEx, "\\"));

        // -- No directory separator?
        if (i == -1) {
            return null;
        }

        String result = StringFunction.substring(nameEx, 0, i);
        // A name directly under the root, such as "/a", gives an empty prefix and so returns null
        // rather than "".
        if (result.length() == 0) {
            return null;
        }
        return result;
    }

    // public static void renameFile(String oldName, String newName)
    public static void renameFile(String oldName, String newName) {
        String oldNameEx = resolveName(oldName);
        String newNameEx = resolveName(newName);
        Ignore.valueOf_string(oldNameEx);
        Ignore.valueOf_string(newNameEx);

        // -- Call JVM
        File oldFile = new File(oldNameEx);
        File newFile = new File(newNameEx);
        if (!oldFile.renameTo(newFile)) {
            throw FileException.withMessage("renameFile failed: " + oldNameEx + " -> " + newNameEx);
        }
    }

    // public static String resolveName(String name)
    public static String resolveName(String name) {
        String s = name;

        // -- Make absolute
        File testFile = new File(s);
        boolean absolute = testFile.isAbsolute();
        if (!absolute && !s.startsWith("${InternalFiles}") && !s.startsWith("${ExternalFiles}")) {
            // Relative names that do not begin with a files macro are placed under the app's
            // internal files directory.
            s = AndroidSystem.getRequiredContext().getFilesDir().getPath() + "/" + s;
        }
        // -- "InternalFiles" has special meaning
        else if (s.indexOf("${InternalFiles}") != -1) {
            // The ${InternalFiles} and ${ExternalFiles} macros are replaced in names that are
            // absolute or that begin with the macro.
            s = s.replace("${InternalFiles}", AndroidSystem.getRequiredContext().getFilesDir().getPath());
        }
        // -- "ExternalFiles" has special meaning
        else if (s.indexOf("${ExternalFiles}") != -1) {
            Context context = AndroidSystem.getRequiredContext();
            File externalFolder = context.getExternalFilesDir(null);
            String externalPath;
            if (externalFolder != null) {
                externalPath = externalFolder.getPath();
            }
            else {
                // If the app-specific external directory is unavailable, a path is built under the
                // shared external storage using the package name.
                externalPath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/" + "files";
            }

            s = s.replace("${ExternalFiles}", externalPath);
        }

        // -- Substitute macros (after a substitution, search again from the same start)
        int start = 0;
        int position;
        while ((position = s.indexOf("${", start)) != -1) {
            int i = position + "${".length();
            position = s.indexOf("}", i);
            if (position == -1) {
                // An unclosed "${" is skipped and scanning goes on after it.
                start = i;
                continue;
            }
            String var = s.substring(i, position);
            String value = System.getenv(var);
            if (value == null) {
                // An unknown variable is left in place and scanning goes on past its closing
                // brace.
                start = position + 1;
                continue;
            }
            // Scanning restarts at the same position, so a value that itself contains ${...} is
            // expanded in turn.
            s = s.replace("${" + var + "}", value);
        }

        // -- Normalize
        s = s.replace("/", File.separator);
        try {
            s = new File(s).getCanonicalPath();
        }
        catch (IOException e) {
            // If canonicalizing fails, the path is kept as it is after separator conversion.
            Ignore.valueOf_any(e);
        }

        return s;
    }

    // public static String unqualifiedName(String name)
    public static String unqualifiedName(String name) {
        String nameEx = resolveName(name);

        // -- Find last path separator
        int i = IntMath.max(StringFunction.lastIndexOf(nameEx, "/"), StringFunction.lastIndexOf(nameEx, "\\"));

        // -- No directory separator?
        if (i == -1) {
            // This returns the original argument rather than the resolved name.
            return name;
        }

        return StringFunction.substring(nameEx, i + 1);
    }
}
