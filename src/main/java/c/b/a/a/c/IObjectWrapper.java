/*
 * Declares a binder interface whose Stub turns an IBinder into an IObjectWrapper, reusing an
 * object in the same process when one is registered under the descriptor.
 */
package c.b.a.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
    abstract class Stub extends c.b.a.a.d.d.b_2 implements IObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * A null binder gives null; a local object of the right type is cast and returned,
         * otherwise a new d is built from the binder.
         */
        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (localInterface instanceof IObjectWrapper) {
                return (IObjectWrapper) localInterface;
            }
            return new d(binder);
        }
    }

}
