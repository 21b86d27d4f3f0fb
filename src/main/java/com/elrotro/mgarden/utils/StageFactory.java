package com.elrotro.mgarden.utils;

/** Other name of {@link AppHelperFactory} (the stage for an app package). */
public class StageFactory extends AppHelperFactory {
}
