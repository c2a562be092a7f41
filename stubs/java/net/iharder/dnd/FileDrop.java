/*
 * Stand-in for net.iharder.dnd.FileDrop (not served by Maven Central under that name):
 * makes a component a drop target for files and hands the dropped files to a listener.
 * Only the constructor and the Listener interface that xmpp.ChatPanel uses.
 */
package net.iharder.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

public class FileDrop {

    public interface Listener {
        void filesDropped(File[] files);
    }

    public FileDrop(Component c, final Listener listener) {
        new DropTarget(c, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent evt) {
                try {
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    @SuppressWarnings("unchecked")
                    List<File> files = (List<File>) evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped(files.toArray(new File[0]));
                    evt.dropComplete(true);
                } catch (Exception e) {
                    evt.rejectDrop();
                }
            }
        });
    }
}
