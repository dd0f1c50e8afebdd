/*
 * Writes timestamped log lines both to the Android console and, through a background thread, to
 * one file per day under the app's external directory. getInstance builds a single shared instance
 * on first use, creating the log folder and today's file as needed. log formats each message,
 * prints it to the console at once and queues it, and the writer thread appends queued lines in
 * order. stop lets the thread finish once the queue is empty and clears the shared instance, so a
 * later getInstance opens a new writer.
 */
package com.ixmedor.trackdelivery.utils;

import android.util.Log;

import com.ixmedor.trackdelivery.DinaActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gestiona los logs
 */
public class LogManager {

    private static LogManager instance;
    /**
     * Hands lines from callers of log to the writer thread; the queue has no capacity bound, so
     * adding never blocks.
     */
    private final BlockingQueue<String> colaMensajes = new LinkedBlockingQueue<>();
    /**
     * Volatile so the writer thread sees the change made by stop without taking a lock.
     */
    private volatile boolean running = true;

    private LogManager(File file) {
        new Thread(() -> {
            // The thread owns the writer, and append mode keeps lines already written to the same
            // day's file.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                // Keeps looping after running turns false until the queue is empty, so messages
                // logged before stop still reach the file; poll returns at once, so the loop does
                // not wait for new lines.
                while (running || !colaMensajes.isEmpty()) {
                    String line = colaMensajes.poll();
                    if (line != null) {
                        writer.append(line);
                        writer.newLine();
                        // Flushing after every line puts each one on disk before the next is
                        // taken.
                        writer.flush();
                    }
                }
            } catch (IOException e) {
                Log.e("IxmeDorTrack&Delivery", "Error al abrir el log ", e);
            }
        }).start();
    }

    /**
     * Obtiene la instancia del manejador de logs
     *
     * @return Instancia
     */
    public static synchronized LogManager getInstance() {
        if (instance == null) {
            File file = new File(DinaActivity.getDirExternal("IxmeDorTrack&Delivery"), "log");
            Log.i("IxmeDorTrack&Delivery", "Comprobando la carpeta " + file.getPath());
            // mkdirs returns true only when it created the folder, and false also when the folder
            // already exists, hence the exists check in the else branch.
            if (file.mkdirs()) {
                Log.i("IxmeDorTrack&Delivery", "Carpeta existe o creada");
                obtieneLog(file);
            } else {
                Log.i("IxmeDorTrack&Delivery", "Carpeta no creada o no accesible");
                if (!file.exists()) {
                    Log.e("IxmeDorTrack&Delivery", "El directorio no existe. Abortando.");
                } else {
                    obtieneLog(file);
                }
            }
        }
        // Null when the folder or the day's file could not be made, so callers must check before
        // logging.
        return instance;
    }

    private static void obtieneLog(File dir) {
        // The file name uses the date at creation time, so an instance that lives past midnight
        // keeps writing to the earlier day's file.
        String today = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date());
        File file = new File(dir, today + "_IxmeDorTrack&Delivery.log");
        if (file.exists()) {
            Log.i("IxmeDorTrack&Delivery", "Log existe");
            instance = new LogManager(file);
        } else {
            Log.i("IxmeDorTrack&Delivery", "Log no existe, creando log");
            try {
                if (file.createNewFile()) {
                    Log.i("IxmeDorTrack&Delivery", "Log creado");
                    instance = new LogManager(file);
                }
            } catch (Exception e) {
                Log.e("IxmeDorTrack&Delivery", "Error al crear el log ", e);
            }
        }
    }

    /**
     * Escribe un mensaje en el log
     *
     * @param nivel   Nivel del mensaje
     *                0 - DEBUG
     *                1 - INFO
     *                2 - WARN
     *                3 - ERROR
     *                cualquier otro nivel --> VERBOSE
     * @param mensaje Mensaje del log
     * @param error   Excepcion producida
     */
    public void log(int nivel, String mensaje, Throwable error) {
        String timeStamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        // Produces the timestamp, then " || ", the level name, " --> " and the text; an error adds
        // its toString on a new line, without the stack trace.
        String logLine = timeStamp.concat(" || ").concat(getLevel(nivel)).concat(" --> ").concat(mensaje);
        if (error != null) logLine = logLine.concat("\n").concat(error.toString());
        pintaLogConsola(nivel, mensaje, error);
        // Queued last; the actual file write happens later on the writer thread.
        colaMensajes.add(logLine);
    }

    private String pintaLogConsola(int nivel, String mensaje, Throwable error) {
        if (nivel == 0) {
            Log.d("IxmeDorTrack&Delivery", mensaje);
            return "DEBUG";
        } else if (nivel == 1) {
            Log.i("IxmeDorTrack&Delivery", mensaje);
            return "INFO";
        } else if (nivel == 2) {
            Log.w("IxmeDorTrack&Delivery", mensaje);
            return "WARN";
        } else if (nivel == 3) {
            // Only the ERROR level passes the throwable on to the console log.
            Log.e("IxmeDorTrack&Delivery", mensaje, error);
            return "ERROR";
        } else {
            Log.v("IxmeDorTrack&Delivery", mensaje);
            return "VERBOSE";
        }
    }

    public void logWarning(String mensaje) {
        log(2, mensaje, null);
    }

    public void logError(String mensaje, Throwable e) {
        log(3, mensaje, e);
    }

    public void logError(String mensaje) {
        log(3, mensaje, null);
    }

    public void logDebug(String mensaje) {
        log(0, mensaje, null);
    }

    public void logInfo(String mensaje) {
        log(1, mensaje, null);
    }

    private String getLevel(int nivel) {
        if (nivel == 0) {
            return "DEBUG";
        } else if (nivel == 1) {
            return "INFO";
        } else if (nivel == 2) {
            return "WARN";
        } else if (nivel == 3) {
            return "ERROR";
        } else {
            return "VERBOSE";
        }
    }

    public void stop() {
        running = false;
        // Uses the same lock as getInstance so clearing cannot interleave with creating an
        // instance; stopping an older instance leaves a newer one in place.
        synchronized (LogManager.class) {
            if (instance == this) instance = null;
        }
    }
}
