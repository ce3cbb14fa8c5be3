/*
 * A Retrofit-style interface: getFunctionSwitch returns a Call that fetches the switches, sending
 * is_tob as a query parameter.
 */
package jaldalix.common.host;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ttgame.tob.common.host.base.impl.settings.FunctionSwitchInfo;

/**
 * The gateway's feature switches.
 */
public interface FunctionSwitchApi {
    @GET("gsdk/function_switch")
    Call<FunctionSwitchInfo> getFunctionSwitch(@Query("is_tob") boolean isTob);
}
