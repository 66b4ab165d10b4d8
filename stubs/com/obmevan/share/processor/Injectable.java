// Stand-in for the host framework's injection points, shared by processors and their factories.
package com.obmevan.share.processor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Injectable
{
    interface Inject
    {
        @Retention(RetentionPolicy.RUNTIME)
        @interface Configuration
        {

        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface Logger
        {

        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface Clock
        {

        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface Dispatcher
        {

        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface ExceptionHandler
        {

        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface ParentProcessors
        {

        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface ThreadFactory
        {

        }
    }
}
