/*
 * Keeps undo and redo stacks of states. push records a new state and drops any redo history, undo
 * moves the top item from the undo stack to the redo stack, and redo moves it back. Each of these
 * changes notifies the listener.
 */
package cn.beltevo.slamtexture.waaaaahhh.event.model;

import java.util.Stack;

public class RedoUndoProxy<T> extends RedoUndoAnnouncer {

   private boolean keepBase = false;
   private final Stack<T> undoStack = new Stack<>();
   private final Stack<T> redoStack = new Stack<>();

   /**
    * keepBase is set before setListener, so the first callback already uses the right undo count.
    */
   public RedoUndoProxy(boolean keepBase, Listener listener) {
      this.keepBase = keepBase;
      setListener(listener);
   }

   public void push(T item) {
      undoStack.push(item);
      redoStack.clear();
      notifyListener();
   }

   // The names the events use for push, the undo stack, peek, undo and redo.
   public void add(T item) {
      push(item);
   }

   public void record(T item) {
      push(item);
   }

   public Stack<T> getStack() {
      return undoStack;
   }

   public Stack<T> getItems() {
      return undoStack;
   }

   public T getCurrent() {
      return peek();
   }

   public T current() {
      return peek();
   }

   public T get() {
      return peek();
   }

   public T pop() {
      return undo();
   }

   public T getNext() {
      return redo();
   }

   public boolean hasItems() {
      return !undoStack.isEmpty();
   }

   public int size() {
      return undoStack.size();
   }

   @Override
   public int redoCount() {
      return redoStack.size();
   }

   @Override
   public int undoCount() {
      // With keepBase, the bottom item is the base state and is not counted. One item gives a
      // count of 0 and canUndo false.
      return undoStack.size() - (keepBase ? 1 : 0);
   }

   public Stack<T> getRedoStack() {
      return redoStack;
   }

   public Stack<T> getUndoStack() {
      return undoStack;
   }

   public T peek() {
      return undoStack.isEmpty() ? null : undoStack.peek();
   }

   /**
    * Throws EmptyStackException when the redo stack is empty. Check canRedo first.
    */
   public T redo() {
      T pop = redoStack.pop();
      undoStack.push(pop);
      notifyListener();
      return pop;
   }

   /**
    * Pops even the base item kept by keepBase, and throws EmptyStackException when the stack is
    * empty. Check canUndo first.
    */
   public T undo() {
      T pop = undoStack.pop();
      redoStack.push(pop);
      notifyListener();
      return pop;
   }


}
