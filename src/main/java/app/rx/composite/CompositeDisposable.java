/*
 * Holds a set of Disposables that can be disposed together, with safe access from several threads.
 * The set is created lazily and guarded by synchronized(this), while a volatile disposed flag is
 * checked both before and inside the lock, so calls after disposal skip locking. Once disposed,
 * size returns 0, delete and remove return false, and add disposes its argument at once.
 */
package app.rx.composite;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Created lazily on the first add and set to null by dispose; read and written only while
     * holding this object's lock.
     */
    OpenHashSet<Disposable> disposables;
    /**
     * Volatile so the unlocked checks see a dispose made on another thread; once true it never
     * goes back to false.
     */
    volatile boolean disposed;

    public final int size() {
        // Unlocked fast path; the check is repeated inside the lock because another thread may
        // dispose in between.
        if (this.disposed) {
            return 0;
        }
        synchronized (this) {
            if (this.disposed) {
                return 0;
            }
            OpenHashSet<Disposable> objectHashSet = this.disposables;
            return objectHashSet != null ? objectHashSet.size() : 0;
        }
    }

    @Override
    public final boolean add(@NonNull Disposable disposable) {
        // A null argument fails here, before the disposed check.
        Objects.requireNonNull(disposable, "disposable is null");
        if (!this.disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    OpenHashSet<Disposable> objectHashSet = this.disposables;
                    if (objectHashSet == null) {
                        objectHashSet = new OpenHashSet<>();
                        this.disposables = objectHashSet;
                    }
                    // Returns true even when the item was already present, since the set's add
                    // result is ignored.
                    objectHashSet.add(disposable);
                    return true;
                }
            }
        }
        // Reached only once disposed, so a late item is disposed at once instead of being kept.
        disposable.dispose();
        return false;
    }

    @Override
    public final void dispose() {
        if (this.disposed) {
            return;
        }
        OpenHashSet<Disposable> objectHashSet;
        synchronized (this) {
            if (this.disposed) {
                return;
            }
            // Flag and set are swapped together under the lock so concurrent add, delete and size
            // see either the full set or the disposed state, never a half-cleared one.
            this.disposed = true;
            objectHashSet = this.disposables;
            this.disposables = null;
        }
        // Dispose the collected items outside the lock
        if (objectHashSet != null) {
            ArrayList arrayList = null;
            for (Object obj : objectHashSet.keys()) {
                // The instanceof test skips the empty null slots in the hash table's key array.
                if (obj instanceof Disposable) {
                    try {
                        ((Disposable) obj).dispose();
                    } catch (Throwable th) {
                        // Fatal errors propagate immediately and stop the loop; others are
                        // collected so the remaining items are still disposed, e.g. with three
                        // items where two throw, all three are disposed and both errors are
                        // reported together.
                        Exceptions.throwIfFatal(th);
                        if (arrayList == null) {
                            arrayList = new ArrayList();
                        }
                        arrayList.add(th);
                    }
                }
            }
            if (arrayList != null) {
                if (arrayList.size() == 1) {
                    // A single failure goes through ExceptionHelper.wrapOrThrow, which rethrows
                    // errors and runtime exceptions and wraps checked ones; two or more become a
                    // CompositeException.
                    throw ExceptionHelper.wrapOrThrow((Throwable) arrayList.get(0));
                }
                throw new CompositeException(arrayList);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public final boolean remove(@NonNull Disposable disposable) {
        // Disposes only an item that was actually in the set; an absent item or a disposed
        // container returns false and leaves the argument untouched.
        if (!delete(disposable)) {
            return false;
        }
        disposable.dispose();
        return true;
    }

    @Override
    public final boolean delete(@NonNull Disposable disposable) {
        // Detaches the item without disposing it; null throws here even when the container is
        // already disposed.
        Objects.requireNonNull(disposable, "disposable is null");
        if (this.disposed) {
            return false;
        }
        synchronized (this) {
            if (this.disposed) {
                return false;
            }
            OpenHashSet<Disposable> objectHashSet = this.disposables;
            if (objectHashSet != null && objectHashSet.remove(disposable)) {
                return true;
            }
            return false;
        }
    }
}
