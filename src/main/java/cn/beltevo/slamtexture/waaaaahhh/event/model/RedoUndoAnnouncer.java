/*
 * Reports undo and redo availability to one optional listener. Subclasses supply the two counts,
 * and canUndo and canRedo are true when those counts are above 0.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

public abstract class RedoUndoAnnouncer {

   public interface Listener {
      void onRedoCount(int count);

      void onCanRedo(boolean can);

      void onUndoCount(int count);

      void onCanUndo(boolean can);
   }

   private transient Listener listener;

   public abstract int redoCount();

   public abstract int undoCount();


   /**
    * Sends four callbacks in a fixed order: redo count, can redo, undo count, can undo. It does
    * nothing when no listener is set.
    */
   public void notifyListener() {
      if (listener != null) {
         listener.onRedoCount(redoCount());
         listener.onCanRedo(canRedo());
         listener.onUndoCount(undoCount());
         listener.onCanUndo(canUndo());
      }
   }

   public boolean canRedo() {
      return redoCount() > 0;
   }

   public boolean canUndo() {
      return undoCount() > 0;
   }


   /**
    * Calls back at once, so a new listener starts with the current state.
    */
   public void setListener(Listener listener) {
      this.listener = listener;

      notifyListener();
   }

   public void announce(Listener listener) {
      setListener(listener);
   }

}
