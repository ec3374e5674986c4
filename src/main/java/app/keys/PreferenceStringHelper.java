package app.keys;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import strings.MethodNames;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class PreferenceStringHelper {
   @SuppressLint({"ApplySharedPref"})
   private static final String getOrPutStringInternal(@NotNull SharedPreferences preferences, String key, Function0<String> valueProvider) {
      try {
         Method valueMethod = SharedPreferences.class.getMethod(MethodNames.decodeString("", (char)157, (char)1), String.class, String.class);
         Object[] valueArgs = {key, null};
         Object valueResult;
         try {
            valueResult = valueMethod.invoke(preferences, valueArgs);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         String currentValue = (String) valueResult;
         if(currentValue == null) {
            String ourValue = valueProvider.invoke();
            Method editorMethod = SharedPreferences.class.getMethod(MethodNames.decodeWithKey("", (char)187, (char)244, (char)3));
            Object[] editorArgs = new Object[0];
            Object editor;
            try {
               editor = editorMethod.invoke(preferences, editorArgs);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putString(key, ourValue).commit();
            currentValue = ourValue;
         }

         return currentValue;
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   @NotNull
   public static final String getOrPutString(@NotNull SharedPreferences preferences, @NotNull String key, @NotNull Function0 valueProvider) {
      return getOrPutStringInternal(preferences, key, valueProvider);
   }

   // Rethrows any throwable unchanged without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
