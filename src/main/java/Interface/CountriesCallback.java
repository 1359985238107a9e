/*
 * Callback that delivers the loaded countries as a Gson JsonArray, or signals failure.
 */
package Interface;

import com.google.gson.JsonArray;

public interface CountriesCallback {
    void getCountriesObject(JsonArray allCountriesData);
    void getCountriesObjectFailure();
}
