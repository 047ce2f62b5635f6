package sengine.utils;

import bsh.BshMethod;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sengine.File;
import sengine.Sys;

/**
 * Compiles scripts and other files found under the external override path.
 *
 * Each file is passed to the handler registered for its extension, then everything is bundled up in a disk image of the filesystem.
 */
public class Compiler {
    static final String TAG = "Compiler";
    /**
     * Forbidden files that shouldn't be included in the final bundle.
     */
    public final ArrayList<String> forbidden = new ArrayList<String>();

    /**
     * Handlers to handle files loaded from various extensions.
     */
    public final HashMap<String, Handler> handlers = new HashMap<String, Handler>();


    public interface Handler {
        /**
         * Prepare to parse input. Called right before any compile calls happen.
         */
        void prepare();

        /**
         * Handle parsing. Called for each input file.
         *
         * @param f        File handle
         * @param filename Filename relative to File.externalOverridePath.
         */
        void compile(FileHandle f, String filename);

        /**
         * Do stuff with data after parsing all files.
         */
        void postProcess();
    }


    /**
     * A null path scans the whole override root. All handlers are prepared before any file is
     * compiled and post-processed after the last one. The filesystem is saved only after that, so
     * output added in postProcess is included.
     */
    public void compile(String path, String filename, boolean flushExistingFS) {
        if (path == null) {
            path = "";
        }

        if (flushExistingFS) {
            File.flushFS();
        }

        for (Handler h : handlers.values()) {
            h.prepare();
        }

        compileDirectory(Gdx.files.external(File.externalOverridePath + path));

        for (Handler h : handlers.values()) {
            h.postProcess();
        }

        File.saveFS(filename);
    }


    private void compileDirectory(FileHandle dir) {
        // Unhandled files are copied into this cache. It is skipped so those copies are not
        // processed again when it lies inside the scanned tree.
        if (dir.path().contentEquals(File.optimizedCacheDir.path())) {
            return;
        }

        String dirPath;

        // Unlike file names below, no leading slash is removed here, so forbidden directories must
        // be listed in this form.
        if (dir.path().length() > File.externalOverridePath.length()) {
            dirPath = dir.path().substring(File.externalOverridePath.length());
        } else {
            dirPath = dir.path();
        }

        if (forbidden.contains(dirPath)) {
            Sys.debug(TAG, "Skipping forbidden directory: " + dirPath);
            return;
        }
        FileHandle[] childs = dir.list();

        for (FileHandle child : childs) {
            if (child.isDirectory()) {
                compileDirectory(child);
                continue;
            }

            String fullPath = child.path();

            String filename = fullPath.substring(File.externalOverridePath.length());
            // The length check leaves a lone "/" unchanged.
            if (filename.startsWith("/") && filename.length() > 1) {
                filename = filename.substring(1);
            }

            if (forbidden.contains(filename)) {
                Sys.debug(TAG, "Skipping forbidden file: " + filename);
                continue;
            }

            Map.Entry<String, Handler> h = null;

            // Keys are plain suffixes. HashMap order is unspecified, so if two keys both match,
            // which handler wins is unspecified.
            for (Map.Entry<String, Handler> e : handlers.entrySet()) {
                if (filename.endsWith(e.getKey())) {
                    h = e;
                    break;
                }
            }

            if (h == null) {
                Sys.debug(TAG, "Unhandled extension, copying: " + filename);
                FileHandle file = File.optimizedCacheDir.child(filename);
                child.copyTo(file);
                continue;
            }

            Sys.debug(TAG, "Compiling: " + filename);
            h.getValue().compile(child, filename);
        }
    }


    /**
     * Registering this for a suffix makes matching files neither compiled nor copied to the cache.
     */
    public static class NullHandler implements Handler {
        @Override
        public void prepare() {
        }


        @Override
        public void compile(FileHandle f, String filename) {
        }


        @Override
        public void postProcess() {
        }
    }


    public static class HintsHandler implements Handler {
        @Override
        public void prepare() {
        }


        @Override
        public void compile(FileHandle f, String filename) {
            File.run(filename, true, false);
        }


        @Override
        public void postProcess() {
        }
    }


    public static class ScriptHandler implements Handler {
        final ArrayList<String> inlined = new ArrayList<String>();


        @Override
        public void prepare() {
            inlined.clear();
        }


        @Override
        public void compile(FileHandle f, String filename) {
            File.registerScript(filename, inlined);
        }


        /**
         * Hint removal waits until every script is registered, since registerScript may add to
         * inlined for any file of the run.
         */
        @Override
        public void postProcess() {
            for (String f : inlined) {
                File.removeHints(f, BshMethod.class);
            }

            inlined.clear();
        }
    }
}
