package br.com.lorrivik.api.dirlistener;

import java.util.EventObject;

/**
 * The source is the File the change is about. EventObject rejects a null source with
 * IllegalArgumentException.
 */
public class DirectoryChangeEvent extends EventObject {
    /**
     * Evento onde um arquivo foi adicionado (modificado ou criado).
     * O File na instância de Event referencia o File que foi criado ou modificado.
     */
    public static final int FILE_ADDED = 1;
    /**
     * Evento onde um arquivo foi removido. Deleted event. the File
     * instance referenced in the Event is the File that was deleted.
     */
    public static final int FILE_REMOVED = 2;
    /**
     * Evento onde um arquivo foi modificado.
     * The File instance referenced in the Event is the File that was modified.
     */
    public static final int FILE_MODIFIED = 3;

    private int _type;

    /**
     * Construtor
     * @param source The file that caused the event.
     * @param type Event's type. Should be one of these:
     * {@link #FILE_ADDED}, {@link #FILE_REMOVED}, or {@link #FILE_MODIFIED}.
     */
    public DirectoryChangeEvent(Object source, int type) {
        // The type is not checked, so any int is stored as given.
        super(source);
        _type = type;
    }

    /**
     * Quando observador recebe o evento, pode verificar o seu tipo
     * (arquivo criado, deletado, ou modificado).
     *
     * @return Tipo do evento.
     */
    public int getType() {
        return _type;
    }
}
