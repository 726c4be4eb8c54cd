package app.network

object ApiConfig {

    /**
     * Read only when RetrofitClient and FileDownloader first initialize. Set it before either is
     * used, because later changes are not seen. Null falls back to the built-in host.
     */
    var baseUrl: String? = null;
}
