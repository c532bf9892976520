package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a screen's load method. The covering {@link LoadingDialog} built with that screen as its
 * host calls it again when the user taps retry after an error; identity tells the load methods of
 * one screen apart (it matches {@link LoadingDialog#setTag}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InitialLoad {
    String identity() default "";
}
