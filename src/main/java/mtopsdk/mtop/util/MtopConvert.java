/*
 * Converts in both directions between SDK responses or requests and caller data objects. A
 * response becomes a four-field JSON object that fastjson binds to the caller's output class, and
 * any failure along the way yields null rather than an exception. A request is built by reflection
 * over the input object's class chain. Four field names configure the call, and every other set
 * instance field becomes a string parameter serialized through ReflectUtil. Neither method keeps
 * state between calls.
 */
package mtopsdk.mtop.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/** Converts between the SDK's request/response and the caller's data objects. */
public class MtopConvert {
    private static final String TAG = "mtopsdk.MtopConvert";

    /**
     * The response as an object of outClass (a BaseOutDo), bound from {"api", "v", "ret", "data"}
     * of the answer; null when the response is null or does not bind.
     */
    public static BaseOutDo mtopResponseToOutputDO(MtopResponse response, Class outClass) {
        if (response == null || outClass == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("api", response.getApi());
            json.put("v", response.getV());
            // ret is a one-element array holding "code::msg", so retCode SUCCESS with retMsg ok
            // gives ["SUCCESS::ok"].
            json.put("ret", new JSONArray().put(response.getRetCode() + "::" + response.getRetMsg()));
            // putOpt leaves "data" out when the response has no data object, so the bound object's
            // data stays unset instead of failing.
            json.putOpt("data", response.getDataJsonObject());
            // A class that is not a BaseOutDo fails the cast here and, like a parse error, ends in
            // the catch with a null result.
            return (BaseOutDo) JSON.parseObject(json.toString(), outClass);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[mtopResponseToOutputDO] " + outClass.getName() + " does not bind", e);
            return null;
        }
    }

    /**
     * The request a data object describes: its fields API_NAME, VERSION, NEED_ECODE and
     * NEED_SESSION (static or not) name the call; every other instance field that is set is a
     * data parameter under its field name.
     */
    public static MtopRequest inputDoToMtopRequest(IMTOPDataObject input) {
        if (input == null) {
            return null;
        }
        MtopRequest request = new MtopRequest();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        // Walks from the concrete class up to, but not including, Object, so inherited fields are
        // read too.
        for (Class<?> c = input.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its outer instance,
                // never become parameters.
                if (field.isSynthetic()) {
                    continue;
                }
                boolean isStatic = Modifier.isStatic(field.getModifiers());
                Object value;
                try {
                    // A field that cannot be made accessible or read is skipped without any log.
                    field.setAccessible(true);
                    value = field.get(isStatic ? null : input);
                } catch (Exception e) {
                    continue;
                }
                String name = field.getName();
                if ("API_NAME".equals(name)) {
                    request.setApiName(value == null ? null : String.valueOf(value));
                } else if ("VERSION".equals(name)) {
                    request.setVersion(value == null ? null : String.valueOf(value));
                } else if ("NEED_ECODE".equals(name)) {
                    request.setNeedEcode(Boolean.TRUE.equals(value));
                } else if ("NEED_SESSION".equals(name)) {
                    request.setNeedSession(Boolean.TRUE.equals(value));
                } else if (!isStatic && value != null && !data.containsKey(name)) {
                    data.put(name, value);
                }
            }
        }
        // Every value is turned into a string there, e.g. an int field count = 3 gives
        // {"count":"3"}; an object with no data fields gives "{}".
        request.setData(ReflectUtil.converMapToDataStr(data));
        return request;
    }
}
