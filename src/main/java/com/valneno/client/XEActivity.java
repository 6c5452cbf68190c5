/*
 * Hosts a web course page in an embedded XiaoEWeb view and drives a follow button for the course's
 * teacher. Intent extras supply the page url, the web login token pair, and the backend token and
 * endpoints. onCreate builds the custom action bar; initView then reads the extras, starts the
 * teacher lookup and loads the page, and initEvent hooks up the JS bridge. The teacher lookup,
 * follow-status and follow calls chain through OkHttp callbacks, share the sToken and
 * currTeacherId fields, and switch to the UI thread to change the button. Each response body goes
 * through jsonToMap, which turns it into nested maps of strings before it is checked.
 */
package com.valneno.client;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.xiaoe.shop.webcore.core.XEToken;
import com.xiaoe.shop.webcore.core.XiaoEWeb;
import com.xiaoe.shop.webcore.core.bridge.JsBridgeListener;
import com.xiaoe.shop.webcore.core.bridge.JsCallbackResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XEActivity extends AppCompatActivity {
    private XiaoEWeb xiaoEWeb;
    String sToken;
    String url;
    String teacherUrl;
    String followUrl;
    String followStatusUrl;
    /**
     * Set only by the teacher-info callback and read by follow clicks, so it stays null until that
     * response succeeds.
     */
    String currTeacherId;
    String reLoginXET;
    /**
     * Its text doubles as state: "已关注" means followed, "+关注" means not followed, and an empty text
     * turns clicks off.
     */
    TextView followBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_e);
        // The custom bar view fills the whole action bar, centered, and replaces the default title
        // and home icon, which are switched off below.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar; then the custom
        // header is skipped but the rest of setup still runs.
        if (supportActionBar != null) {
            supportActionBar.setCustomView(mCustomView, params);
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        // initView must run before initEvent, because initEvent attaches its listener to the
        // xiaoEWeb instance that initView builds.
        initView();
        initEvent();
    }

    private void initView() {
        // tokenKey and tokenValue form the login token synced into the web view, token is the
        // Authorization value for the backend calls, and the remaining extras are endpoint urls.
        String tokenKey = getIntent().getStringExtra("tokenKey");
        String tokenValue = getIntent().getStringExtra("tokenValue");
        url = getIntent().getStringExtra("url");
        sToken = getIntent().getStringExtra("token");
        teacherUrl = getIntent().getStringExtra("teacherUrl");
        followStatusUrl = getIntent().getStringExtra("followStatusUrl");
        followUrl = getIntent().getStringExtra("followUrl");
        reLoginXET = getIntent().getStringExtra("reLoginXET");
        followBtn = findViewById(R.id.follow);
        followBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // An empty label means there is no follow state (the order list page), so the
                // click is ignored. Otherwise the current label picks the request: "已关注" sends 2,
                // after which a success shows "+关注"; any other text sends 1, which shows "已关注".
                if(followBtn.getText().toString().length()>0){
                    String text = followBtn.getText().toString();
                    follow(currTeacherId,"已关注".equals(text)?2:1);
                }
            }
        });


        TextView titleContent = findViewById(R.id.title_content);
        // An order-list url gets a fixed title and an empty follow label and skips the teacher
        // lookup; any other url is treated as a course page.
        if(this.url.endsWith("order_state=1")){
            titleContent.setText("订单列表");
            followBtn.setText("");
        }else{
            getTeacherInfo(teacherUrl);
        }

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //按返回按钮
                if (xiaoEWeb.canGoBack()){
                    xiaoEWeb.handlerBack();
                }else {
                    finish();
                }
            }
        });
        RelativeLayout webLayout = findViewById(R.id.web_layout);
        // The login token is synced right after the page load starts; loginXET repeats the same
        // sync later when the page asks for a new login.
        xiaoEWeb = XiaoEWeb.with(this)
                .setWebParent(webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultUI()
                .useDefaultTopIndicator()
                .buildWeb()
                .loadUrl(url);

        XEToken xeToken = new XEToken(tokenKey, tokenValue);
        xiaoEWeb.sync(xeToken);// 初始化登录态
    }


    /**
     * Looks up the teacher of the current course at the given endpoint and, on success, chains
     * into getFollowStatus with the teacher id. The worker thread only builds and enqueues the
     * call; the response is handled on an OkHttp callback thread.
     */
    public void getTeacherInfo(String url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String id = null;
                    String type = "?course_id=";
                    // The id is cut out of this.url, not out of the url parameter. Live pages
                    // (path containing v2/course/alive) strip their fixed prefix and are queried
                    // with live_id; other pages strip the column prefix and use course_id. For
                    // example, a live page ending in alive/abc?type=2 gives id abc and requests
                    // teacherUrl?live_id=abc.
                    if(XEActivity.this.url.contains("v2/course/alive")){
                        type = "?live_id=";
                        id = XEActivity.this.url.replaceAll("https://shop-h5.example/v2/course/alive/","");
                        // replaceAll takes a regex, so the question mark is escaped and only the
                        // literal ?type=2 text is removed.
                        id = id.replaceAll("\\?type=2","");
                    }else{
                        id = XEActivity.this.url.replaceAll("https://shop-h5.example/v1/course/column/","");
                        id = id.replaceAll("\\?type=2","");
                    }
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    Request request = builder.addHeader("Authorization",sToken).url(url+type+id).get().build();//创建Request 对象
                    Call call = okHttpClient.newCall(request);//得到Call对象
                    call.enqueue(new Callback() {
                        // A failed request is ignored: the button keeps whatever text it has and
                        // currTeacherId is not set.
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Map<String, Object> obj = jsonToMap(response.body().string());

                            // jsonToMap turns every scalar into a string, so a numeric code 0 is
                            // compared as "0". A null map (unparseable JSON) or any other code
                            // stops here.
                            if(obj==null||!"0".equals(obj.get("code"))){
                                return;
                            }
                            Map<String,Object> data = (Map<String,Object>)obj.get("data");
                            if(data==null){
                                return;
                            }
                            // Only a present id overwrites currTeacherId; a missing id leaves any
                            // earlier value, which still triggers the status lookup below.
                            if(data.get("id")!=null){
                                currTeacherId = data.get("id").toString();
                            }
                            if(currTeacherId!=null){
                                getFollowStatus(currTeacherId);
                            }



                        }
                    });
                }catch (Exception e){
                    Log.d("!@!@!@--->>>>>>",e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Asks followStatusUrl?tid=<id> whether the user follows the teacher and sets the button label
     * on the UI thread; getTeacherInfo's callback calls it.
     */
    public void getFollowStatus(String id) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    Request request = builder.addHeader("Authorization",sToken).url(followStatusUrl+"?tid="+id).get().build();//创建Request 对象
                    Call call = okHttpClient.newCall(request);//得到Call对象
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Map<String, Object> obj = jsonToMap(response.body().string());

                            if(obj==null||!"0".equals(obj.get("code"))){
                                return;
                            }
                            Map<String,Object> data = (Map<String,Object>)obj.get("data");
                            if(data==null){
                                return;
                            }
                            // isfollow arrives as the string form of the JSON value, so a boolean
                            // true becomes "true". Any value other than "true" or "false" leaves
                            // the label unchanged.
                            String isFollow = data.get("isfollow").toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(followBtn==null){
                                        return;
                                    }
                                    if("true".equals(isFollow)){
                                        followBtn.setText("已关注");
                                    } else if("false".equals(isFollow)){
                                        followBtn.setText("+关注");
                                    }


                                }
                            });

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Sends followUrl?tid=<id>&isfollow=<n> and, once the backend answers code "0", shows the
     * state implied by isFollowed: 1 shows "已关注" and any other value shows "+关注". The label
     * changes only after success, so a failed call leaves it as it was.
     */
    public void follow(String id,int isFollowed) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    Request request = builder.addHeader("Authorization",sToken).url(followUrl+"?tid="+id +"&isfollow="+isFollowed).get().build();//创建Request 对象
                    Call call = okHttpClient.newCall(request);//得到Call对象
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Map<String, Object> obj = jsonToMap(response.body().string());

                            if(obj==null||!"0".equals(obj.get("code"))){
                                return;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(followBtn==null){
                                        return;
                                    }
                                    if(isFollowed==1){
                                        followBtn.setText("已关注");
                                    } else {
                                        followBtn.setText("+关注");
                                    }


                                }
                            });

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Recursively converts JSON text into maps. Objects keep their keys, arrays become maps keyed
     * "0", "1" and so on, and every scalar becomes its string form; for example,
     * {"code":0,"data":{"list":[5]}} gives {code="0", data={list={0="5"}}}. A parse error returns
     * null, which is why every caller checks for null.
     */
    Map<String,Object> jsonToMap(String str) {
        // Surrounding whitespace is trimmed so that the first character decides between array and
        // object.
        String str2 = str.trim();
        Map<String,Object> map = new HashMap<String,Object>();

        try {
            if (str2.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(str2);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject) {//判断是否为二维数组，或json对象
                        // Nested values are serialized back to text and parsed again, so each
                        // level goes through the same rules.
                        map.put(i+"", jsonToMap(value.toString().trim()));
                    } else {
                        // Array scalars go through getString and are not trimmed, unlike object
                        // scalars below.
                        map.put(i+"", jsonArray.getString(i));
                    }
                }
            } else if (str2.startsWith("{")) {
                JSONObject object = new JSONObject(str2);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = object.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject) {//判断是否为二维数组,或json对象
                        map.put(key, jsonToMap(value.toString().trim()));
                    } else {
                        // Object scalars are trimmed, and JSON null is stored as its string form
                        // rather than as a Java null.
                        map.put(key, value.toString().trim());
                    }
                }

            } else {
                // Any other text, including an empty body, yields an empty map rather than null,
                // so callers reject it only through the missing code check.
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        }catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            map = null;
        }

        return map;
    }

    /**
     * Up navigation closes the activity outright instead of stepping back through the web history.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view receives the activity's resume and pause calls after the activity's own.
        xiaoEWeb.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        xiaoEWeb.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared so network callbacks that complete after destruction use nothing: the
        // button's callbacks return once followBtn is null.
        sToken = null;
        teacherUrl = null;
        url = null;
        followUrl = null;
        followStatusUrl = null;
        followBtn = null;
        currTeacherId = null;
        if (xiaoEWeb != null) {
            xiaoEWeb.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view gets the key first; the default handling runs only when it does not consume
        // the event.
        return xiaoEWeb.handlerKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private void initEvent() {
        xiaoEWeb.setJsBridgeListener(new JsBridgeListener() {
            @Override
            public void onJsInteract(int type, JsCallbackResponse response) {
                // Bridge type 2 triggers a new backend login and token sync, type 3 calls syncNot,
                // and other types are ignored.
                switch (type) {
                    case 2:
                        loginXET();
                        break;
                    case 3:
                        xiaoEWeb.syncNot();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * POSTs an empty form to reLoginXET with the backend token and reads data.xiaoe.token_key and
     * token_value from a code "0" response. The new token is synced into the web view and the page
     * is reloaded on the UI thread; a missing data or xiaoe object ends the callback with no
     * change.
     */
    public void loginXET() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    OkHttpClient okHttpClient = new OkHttpClient();
                    //创建表单请求体
                    FormBody body = new FormBody.Builder().build();
                    Request.Builder builder = new Request.Builder();
                    Request request = builder.addHeader("Authorization",sToken).url(reLoginXET).post(body).build();//创建Request 对象
                    Call call = okHttpClient.newCall(request);//得到Call对象
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Map<String, Object> obj = jsonToMap(response.body().string());

                            if(obj==null||!"0".equals(obj.get("code"))){
                                return;
                            }
                            Map<String,Object> data = (Map<String,Object>)obj.get("data");
                            if(data==null){
                                return;
                            }

                            Map<String,Object> xiaoe = (Map<String,Object>)data.get("xiaoe");
                            if(xiaoe==null){
                                return;
                            }
                            String tokenKey = xiaoe.get("token_key").toString();
                            String tokenValue = xiaoe.get("token_value").toString();
                            XEToken xeToken = new XEToken(tokenKey, tokenValue);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // sync runs before reload so that the reloaded page already
                                    // carries the new login state.
                                    xiaoEWeb.sync(xeToken);//同步登录态
                                    xiaoEWeb.reload();//刷新页面
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
