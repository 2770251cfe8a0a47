/*
 * Returns fixed iterators of Android coroutine implementations: one exception pre-handler and one
 * main dispatcher factory. Each call builds a fresh single-element list.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ServiceLocator {
   public static Iterator exceptionHandlers() {
      try {
         return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
      } catch (Throwable e) {
         // Any failure while constructing the instance is rethrown as ServiceConfigurationError,
         // the same error type ServiceLoader uses for provider failures.
         throw new ServiceConfigurationError(e.getMessage(), e);
      }
   }

   /**
    * Always yields exactly one factory, AndroidDispatcherFactory.
    */
   public static Iterator mainDispatcherFactories() {
      try {
         return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
      } catch (Throwable e) {
         throw new ServiceConfigurationError(e.getMessage(), e);
      }
   }
}
