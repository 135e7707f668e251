/*
 * Wraps an ArrayList behind the List interface, forwarding every read unchanged and following each
 * mutating call with an Observable notification. The wrapped list belongs to this object: the
 * collection constructor copies its argument, so later changes to the source do not reach this
 * list. Observers run synchronously on the calling thread inside notifyObservers, before the
 * mutating method returns.
 */
package dk.daltario.stp.taskplanner.utils;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * List wrapper that notifies observers on every mutation. It marks itself changed and notifies
 * after the change, so an observer sees the new contents.
 */
public class StpList<T> extends Observable implements List<T>, Serializable, Cloneable {

  /**
   * The only storage; every List call is forwarded to it.
   */
  private List<T> internalList = new ArrayList<>();

  public StpList() {
    internalList = new ArrayList<>();
  }

  public StpList(Collection<? extends T> collection) {
    // A null collection makes the ArrayList constructor throw NullPointerException.
    internalList = new ArrayList<>(collection);
  }

  @Override
  public void add(int index, T object) {
    // An out-of-range index throws before notifyChange, so a failed insert notifies no one.
    internalList.add(index, object);
    notifyChange();
  }

  @Override
  public boolean add(T object) {
    boolean result = internalList.add(object);
    notifyChange();
    return result;
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> collection) {
    boolean result = internalList.addAll(index, collection);
    notifyChange();
    return result;
  }

  @Override
  public boolean addAll(Collection<? extends T> collection) {
    // Observers are notified once per call, not once per element added.
    boolean result = internalList.addAll(collection);
    notifyChange();
    return result;
  }

  @Override
  public void clear() {
    internalList.clear();
    notifyChange();
  }

  @Override
  public boolean contains(Object object) {
    return internalList.contains(object);
  }

  @Override
  public boolean containsAll(Collection<?> collection) {
    return internalList.containsAll(collection);
  }

  @Override
  public T get(int index) {
    return internalList.get(index);
  }

  @Override
  public int indexOf(Object object) {
    return internalList.indexOf(object);
  }

  @Override
  public boolean isEmpty() {
    return internalList.isEmpty();
  }

  @NonNull
  @Override
  public Iterator<T> iterator() {
    // Iterators, list iterators and subList views write straight to the wrapped list, so changes
    // made through them notify no observer.
    return internalList.iterator();
  }

  @Override
  public int lastIndexOf(Object object) {
    return internalList.lastIndexOf(object);
  }

  @Override
  public ListIterator<T> listIterator() {
    return internalList.listIterator();
  }

  @NonNull
  @Override
  public ListIterator<T> listIterator(int location) {
    return internalList.listIterator(location);
  }

  @Override
  public T remove(int index) {
    T result = internalList.remove(index);
    notifyChange();
    return result;
  }

  @Override
  public boolean remove(Object object) {
    // Observers are notified even when nothing changed; for example, removing an absent object
    // returns false yet still notifies.
    boolean result = internalList.remove(object);
    notifyChange();
    return result;
  }

  @Override
  public boolean removeAll(Collection<?> collection) {
    boolean result = internalList.removeAll(collection);
    notifyChange();
    return result;
  }

  @Override
  public boolean retainAll(Collection<?> collection) {
    boolean result = internalList.retainAll(collection);
    notifyChange();
    return result;
  }

  @Override
  public T set(int index, T object) {
    T result = internalList.set(index, object);
    notifyChange();
    return result;
  }

  @Override
  public int size() {
    return internalList.size();
  }

  @NonNull
  @Override
  public List<T> subList(int start, int end) {
    // The view is backed by the wrapped list, so structural changes made here are not reported.
    return internalList.subList(start, end);
  }

  @NonNull
  @Override
  public Object[] toArray() {
    return internalList.toArray();
  }

  @NonNull
  @Override
  public <T1> T1[] toArray(T1[] array) {
    return internalList.toArray(array);
  }

  /**
   * setChanged must come before notifyObservers, because Observable notifies only while the
   * changed flag is set; notifyObservers then clears the flag.
   */
  private void notifyChange() {
    setChanged();
    notifyObservers();
  }

}
