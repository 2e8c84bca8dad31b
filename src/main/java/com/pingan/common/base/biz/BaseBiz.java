/*
 * Base class for the network business layer. Each instance gets its own GET and POST request
 * builders and a Gson instance. okJsonParser reads a response body into a string.
 * parseResponseResult turns that string into a ResponseResult with a code, a message and the JSON
 * object. Whenever non-empty JSON is parsed, the code is checked for 203, which clears the stored
 * session and opens the login screen. Helpers build query strings with URL-encoded values and make
 * error results.
 */
package com.pingan.common.base.biz;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.pingan.common.app.TspaApplication;
import com.pingan.common.config.ErrorCode;
import com.pingan.common.location.ActivityNavigator;
import com.pingan.libs.okhttp.OkHttpHelper;
import com.pingan.libs.okhttp.parser.StringResponseParser;
import com.pingan.libs.okhttp.request.GetRequestBuilder;
import com.pingan.libs.okhttp.request.PostRequestBuilder;
import com.pingan.user.session.SessionManager;
import com.pingan.util.PrefUtil;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class BaseBiz {

    protected GetRequestBuilder mGetRequestBuilder;
    protected PostRequestBuilder mPostRequestBuilder;
    protected Gson mGson;

    public BaseBiz() {
        mGetRequestBuilder = OkHttpHelper.newGetRequestBuilder();
        mPostRequestBuilder = OkHttpHelper.newPostRequestBuilder();
        mGson = new Gson();
    }

    /**
     * Reads the entire body as a string; an IOException is printed and then rethrown, so the
     * request caller still sees the failure.
     */
    protected StringResponseParser<String> okJsonParser = new StringResponseParser<String>() {

        @Override
        public String parse(Response response) throws IOException {
            String json = "";
            try {
                json = response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            return json;
        }
    };

    /**
     * 解析返回内容为标准结果（给biz层用）
     * @param json
     * @return
     */
    protected ResponseResult parseResponseResult(String json) {
        JsonObject  mJsonObject;
        // For null or empty json, the untouched new ResponseResult is returned and the 203 check
        // below is skipped.
        ResponseResult mResponseResult = new ResponseResult();

        if (!TextUtils.isEmpty(json)) {
            int  code = 0;
            String info = "";
            try{
                JsonParser parser = new JsonParser(); // 创建JSON解析器
                JsonElement element = parser.parse(json); // 创建JsonElement对象

                // A JSON array or primitive gives code 0, empty info and a null object.
                if (element == null || !element.isJsonObject()) {
                    mResponseResult.setCode(0);
                    mResponseResult.setInfo("");
                    mResponseResult.setJsonObject(null);
                } else {
                    mJsonObject = parser.parse(json).getAsJsonObject();
                    // A missing "code" key leaves the code at 0.
                    if (mJsonObject.has("code")) {
                        code = mJsonObject.get("code")
                                .getAsInt();
                    }

                    // "message" takes precedence over "desc". For example,
                    // {"code":203,"message":"expired"} gives code 203 and info "expired".
                    if (mJsonObject.has("message")) {
                        info = mJsonObject.get("message")
                                .getAsString();
                    } else if (mJsonObject.has("desc")) {
                        info = mJsonObject.get("desc")
                                .getAsString();
                    }

                    mResponseResult.setCode(code);
                    mResponseResult.setInfo(info);
                    mResponseResult.setJsonObject(mJsonObject);
                }
            }catch (JsonSyntaxException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            // 判断token是否超时
            tokenIsTimeOut(code);

        }

        return mResponseResult;
    }

    /**
     * Get方式时，拼接参数方法
     * @param url  原来url
     * @param params 需拼接参数
     * @return 拼接后的url
     */
    protected String buildGetParam(String url, Map<String, String> params){
        String newUrl = url;
        // Returns url unchanged when url is empty or params is null or empty.
        if (!TextUtils.isEmpty(url) && params != null && params.size() > 0) {
            StringBuffer sb = new StringBuffer();
            // Keys are appended as given and only values are URL-encoded. The pair order follows
            // the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey().equals("token")) {
                    sb.append(entry.getKey()).append("=").append(encodeToken(entry.getValue())).append("&");
                } else {
                    sb.append(entry.getKey()).append("=").append(encodeToken(entry.getValue())).append("&");
                }
            }
            String paramString = sb.toString();
            // Removes the trailing "&" left by the loop.
            paramString = paramString.substring(0, paramString.lastIndexOf("&"));
            if (url.contains("?")) {
                newUrl = url + "&" + paramString;
            } else {
                newUrl = url + "?" + paramString;
            }
        }
        return newUrl;
    }

    /**
     * 对token进行URL编码
     * @param token
     * @return
     */
    protected String encodeToken(String token) {
        String t = token;
        try {
            // URLEncoder encodes spaces as "+" and other reserved characters as %XX; if the
            // charset is rejected, the raw token is returned.
            t = URLEncoder.encode(t,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 创建一个code为-1表示有错误的result实例
     * @param codeText  错误信息
     * @return ResponseResult实例
     */
    protected ResponseResult addResponseResult(String codeText) {
        ResponseResult result = new ResponseResult();
        // The code comes from ErrorCode.CODE_ERROR, which is -1, so callers can tell a locally
        // built failure apart from a parsed server code.
        result.setCode(ErrorCode.CODE_ERROR);
        result.setInfo(codeText);
        return result;
    }

    /**
     * 是否成功获取返回结果
     * @param code
     * @return
     */
    protected boolean isSuccess(int code) {
        // Returns true for any code, so callers that branch on this never take the failure path.
        return true;
    }

    /**
     * 判断token是否超时
     * @param code
     */
    private void tokenIsTimeOut(int code){
        // Code 203 clears the in-memory session and the stored "token" and "regPhone" preferences
        // before the login screen is opened, so the login screen starts logged out.
        if (code == ErrorCode.CODE_203) {
            SessionManager.getInstance().setLoggedIn(false);
            SessionManager.getInstance().setPhone("");
            SessionManager.getInstance().setToken("");

            PrefUtil.getInstance(TspaApplication.getInstance()).putString("token", "");
            PrefUtil.getInstance(TspaApplication.getInstance()).putString("regPhone", "");

            //跳转到登录页面
            ActivityNavigator.LoginNavigator.navigateToLogin(TspaApplication.getInstance());
        }
    }
}
