/*
 * File-system helpers for deleting folders, copying files and folder trees, and zipping and
 * unzipping. The public zipDir walks the top-level children of a folder and passes each one, with
 * a single shared ZipOutputStream, to the private recursive zipDir. That method adds one entry per
 * file, named either by the file's absolute path or by a base path that grows with each folder
 * name. unzip and unzipOld recreate parent folders from the entry names, skip entries that resolve
 * outside the target folder, and report failure as false. The copy methods let IOException reach
 * the caller instead.
 */
package it.ac19.db;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AC19Utility {

    /**
     * With recurse set, this delegates to deleteDir(File). Otherwise it deletes only the plain
     * files directly inside dir, and it removes dir itself only when dir held no subfolders and
     * every deletion succeeded. The loop stops at the first failed deletion.
     */
    public static boolean deleteDir(File dir,boolean recurse)
    {   boolean ok = true; 
        if (recurse)
        {  ok = deleteDir(dir);
        } 
        else
        {   boolean dirEmpty=true;
            if (dir.isDirectory()) 
            {  String[] children = dir.list();
               if (children.length > 0)
               {  
                  for (int i=0; ok && i < children.length; i++)
                  {  File currentFile = new File(dir, children[i]);
                     // A subfolder is left in place, and its presence keeps dir itself from being
                     // deleted.
                     if (currentFile.isFile())
                     {  ok &= currentFile.delete();
                     }
                     else
                     {  dirEmpty = false;
                     }
                  }
                     
               }
            }
            if (ok)
            {  Log.d("deleteDir no recurse ",dir.getName());
               // When dir is a plain file rather than a folder, dirEmpty stays true, so the file
               // itself is deleted.
               if (ok&&dirEmpty)
               {  ok &= dir.delete();
               }
            }
        }    
        return ok;
    }

    /**
     * Deletes depth-first, removing children before their folder; a plain file is simply deleted.
     * On the first failure the loop stops and the remaining children and the folder are kept.
     */
    public static boolean deleteDir(File dir)
    {   boolean ok = true; 
        if (dir.isDirectory()) 
        {  String[] children = dir.list();
           if (children.length > 0)
           {  for (int i=0; ok && i < children.length; i++)
              {
                 ok &= deleteDir(new File(dir, children[i]));
              }
           }
        }
        // The folder is deleted only when all its children are gone, since a folder that still has
        // contents cannot be deleted.
        if (ok)
        {
           Log.d("deleteDir ",dir.getName());
           ok &= dir.delete();
        }
        return ok;
    }



    /**
     * A missing input file does nothing. Open, transfer and close errors reach the caller. The
     * output file is overwritten.
     */
    public static final void copyFile(File inputFile, File outputFile) throws IOException    {
        if(inputFile.exists()){
            // The input channel is opened before the try so that the finally block still closes it
            // if creating the output fails.
            FileChannel inChannel = new FileInputStream(inputFile).getChannel();
            FileChannel outChannel = null;
            try
            {   outChannel = new FileOutputStream(outputFile).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);

            }
            finally{ if (inChannel != null) inChannel.close();if (outChannel != null) outChannel.close();}
        }
    }


    /**
     * String overload that builds both File objects and delegates to the File version.
     */
    public static final void copyFile(String sourceFile, String targetFile) throws IOException{ copyFile(new File(sourceFile), new File(targetFile));}

    /**
     * Only the children of dir go into the archive, so with saveOriginalPath false dir's own name
     * is not part of any entry name. If dir is not a folder, no archive is written and the method
     * still returns true. Any exception, including failing to create zipFileName, gives false.
     */
    public static boolean zipDir(File dir,String zipFileName,boolean saveOriginalPath)
    {   boolean ok = true;
        if (dir.isDirectory())
        {   
            try {
                FileOutputStream dest = new FileOutputStream(zipFileName);
                ZipOutputStream zos =  new ZipOutputStream( dest);
                File[] files = dir.listFiles();
                for (int i=0;i<files.length;i++)
                {  
                    // Each child starts with an empty base path: a top-level file "a.txt" is
                    // stored as "/a.txt", and a file inside a top-level folder "img" is stored as
                    // "/img/a.png". The loop stops at the first child that fails.
                    ok = zipDir(files[i], zos,saveOriginalPath,"");
                    if (!ok){break;}
                }
                zos.close();
            }catch (Exception e)
            { ok = false;  }
        } 
        if (ok)
        {  Log.d("ZipDir",dir.getName());
        }
        else
        {  Log.d("ZipDir","Error zipping "+dir.getName()+" on file "+zipFileName);
        }
        return ok;
    }

    // true if the entry resolves to a path inside the target directory
    private static boolean isInsideDir(String location, String entryName) throws IOException
    {   String basePath = new File(location).getCanonicalPath();
        String targetPath = new File(location + entryName).getCanonicalPath();
        // Canonical paths resolve ".." and symlinks, so an entry like "../x" falls outside the
        // base path. The separator suffix keeps a sibling such as "/data/outx" from matching the
        // base "/data/out".
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Extracts every entry under location. Entries that escape the folder are skipped without
     * failing the whole call. An exception stops extraction partway, leaves any files already
     * written, and returns false.
     */
    public static boolean unzip(String zipFileName,String location)
    {   
        boolean ok=true;
        int BUFFERSIZE = 1024;
        // Entry names are appended directly to location, so without the slash "/sdcard/out" and
        // "a.txt" would give "/sdcard/outa.txt".
        if (!location.endsWith("/"))
        {   location += "/"; 
        }
        try 
        {   FileInputStream fin = new FileInputStream(zipFileName);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze= zin.getNextEntry())!=null)
            {   Log.d("Unzip", "Unzipping " + ze.getName());

                if (!isInsideDir(location, ze.getName()))
                {   Log.d("Unzip", "Skipping " + ze.getName());
                    continue;
                }

                if(ze.isDirectory())
                {   File f = new File(location + ze.getName());
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }
                } 
                else
                {   // zipDir writes no folder entries, so the parent folders are made here.
                    new File(location + ze.getName()).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(location + ze.getName());
                    // Reading through zin returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry. The wrapper is not closed, because closing it
                    // would close zin and end the loop over entries.
                    BufferedInputStream in = new BufferedInputStream(zin);
                    BufferedOutputStream out = new BufferedOutputStream(fout);
                    byte[] buffer = new byte[BUFFERSIZE];
                    while (true) {
                          int n = in.read(buffer, 0, BUFFERSIZE);
                          if (n < 0) break;
                          out.write(buffer, 0, n);
                    }
                    zin.closeEntry();
                    // Closing the buffered stream flushes its last bytes to the file.
                    out.close();

                }
            }
            zin.close();
        }                                            
        catch(Exception e)
        {    Log.e("Decompress", "unzip", e);
             ok=false;
        }
        if (ok)
        {  Log.d("Unzip",zipFileName);
        }
        else
        {  Log.d("Unzip","Error unzipping "+zipFileName+" on dir "+location);
        }
        return ok;
    }

    /**
     * Same steps as unzip, but each entry is copied one byte at a time without buffering.
     */
    public static boolean unzipOld(String zipFileName,String location)
    {   
        boolean ok=true;

        if (!location.endsWith("/"))
        {   location += "/"; 
        }
        try 
        {   FileInputStream fin = new FileInputStream(zipFileName);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze= zin.getNextEntry())!=null)
            {   Log.d("Unzip", "Unzipping " + ze.getName());

                if (!isInsideDir(location, ze.getName()))
                {   Log.d("Unzip", "Skipping " + ze.getName());
                    continue;
                }

                if(ze.isDirectory())
                {   File f = new File(location + ze.getName());
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }
                } 
                else
                {   // zipDir writes no folder entries, so the parent folders are made here.
                    new File(location + ze.getName()).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(location + ze.getName());
                    // zin.read() returns -1 at the end of the current entry, not the end of the
                    // archive.
                    for (int c = zin.read(); c != -1; c = zin.read())
                    {   fout.write(c);
                    }
                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();
        }                                            
        catch(Exception e)
        {    Log.e("Decompress", "unzip", e);
             ok=false;
        }
        if (ok)
        {  Log.d("Unzip",zipFileName);
        }
        else
        {  Log.d("Unzip","Error unzipping "+zipFileName+" on dir "+location);
        }
        return ok;
    }


    /**
     * Folders add no entry of their own: they only extend basePath for their children. Each file
     * becomes one entry, named by its absolute path when saveOriginalPath is set, for example
     * "/sdcard/data/a.txt", or by basePath plus "/" plus its name otherwise.
     */
    private static boolean zipDir(File theFile,ZipOutputStream zos, boolean saveOriginalPath,String basePath) 
    {   boolean ok = true;
        if (theFile.isDirectory())
        { 
            File[] files = theFile.listFiles();
            for (int i=0;i<files.length;i++)
            { String newBasePath = theFile.getPath();
              // Adds the last path component to basePath: "/sdcard/data/img" under "/data" becomes
              // "/data/img", so "a.png" inside it is stored as "/data/img/a.png".
              newBasePath = basePath + newBasePath.substring(newBasePath.lastIndexOf("/"),newBasePath.length());
              // The &= keeps zipping the remaining children after one fails, unlike the public
              // zipDir, which breaks at the first failure; the result still turns false.
              ok &= zipDir(files[i], zos, saveOriginalPath,newBasePath);
            }
            return ok;
        }
        final int  BUFFER= 2048;
        try    
        {
            byte[] data = new byte[BUFFER];
            String filename = theFile.getAbsolutePath();
            FileInputStream fi = new FileInputStream(filename);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
            ZipEntry entry;
            if (saveOriginalPath)
            {   entry = new ZipEntry(filename);
            }
            else
            {   entry = new ZipEntry(basePath+"/"+theFile.getName());
            }
            zos.putNextEntry(entry);
            int count;
            while((count = origin.read(data, 0, BUFFER)) != -1) 
            {   zos.write(data, 0, count);
            }
            origin.close();
            zos.closeEntry();
        }
        catch(Exception e) 
        {  Log.d("zipDer", "zipDir", e);
           ok=false;
        }
        return ok;
    }
    
    
    
    /**
     * Creates the target folder tree, recurses into subfolders, and copies each file with
     * copyFile, which overwrites existing targets. The first IOException aborts the copy and
     * leaves whatever was already copied.
     */
    public static final void copyDir(String sourceDirName, String targetDirName) throws IOException {  
    	
    	File srcDir = new File(sourceDirName);
    	File targetDir = new File(targetDirName);
    	
	    targetDir.mkdirs();
	    File[] srcFileList = srcDir.listFiles();
	    for (int i=0;i<srcFileList.length;i++){
			    if (srcFileList[i].isDirectory())
			    {  copyDir(srcFileList[i].getAbsolutePath(),targetDirName+"/"+srcFileList[i].getName());}
			    else
			    {  copyFile(srcFileList[i].getAbsolutePath(), targetDirName+"/"+srcFileList[i].getName());}
	    }
     }
    

}
