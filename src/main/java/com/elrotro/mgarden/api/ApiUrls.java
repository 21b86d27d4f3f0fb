package com.elrotro.mgarden.api;

/** Other name of {@link com.elrotro.mgarden.config.ApiUrls} (same fields). */
public class ApiUrls extends com.elrotro.mgarden.config.ApiUrls {

    private ApiUrls() {
    }
}
