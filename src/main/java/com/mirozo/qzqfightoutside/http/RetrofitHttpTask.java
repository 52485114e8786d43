/*
 * Wraps each REST call the app makes in a static method that builds a signed request, runs it with
 * RxJava on the io scheduler and returns the decoded result on the Android main thread through an
 * OnResponseListener, or through a download or upload listener. Most calls share one lazily built
 * HttpServices on the "/v2/" base. Article posting, fight chat, fight video and file downloads
 * each build their own client, with another base path, other timeouts or an interceptor. Signed
 * calls take a fresh millisecond time, MD5-sign "id&time&token" with getSignature and send both
 * values, and passwords and similar fields are first RSA-encrypted by encryptByKey. Downloads are
 * written to public storage through MediaStore on API 29 and above, and to a plain File below
 * that.
 */
package com.mirozo.qzqfightoutside.http;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mirozo.camerax_lib.util.FileUtil;
import com.mirozo.qzqfightoutside.community.bean.ArticleDetailBean;
import com.mirozo.qzqfightoutside.community.bean.ArticleIssueResultBean;
import com.mirozo.qzqfightoutside.community.bean.ArticleType;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMissionBean;
import com.mirozo.qzqfightoutside.fight.bean.OrganizationBean;
import com.mirozo.qzqfightoutside.fight.fence.bean.FenceBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.HttpResultData.ResultUserBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.UpdateBean;
import com.mirozo.qzqfightoutside.http.download.DownLoadInterceptor;
import com.mirozo.qzqfightoutside.http.download.DownloadListener;
import com.mirozo.qzqfightoutside.http.upLoad.FileUploadObserver;
import com.mirozo.qzqfightoutside.http.upLoad.UploadFileRequestBody;
import com.mirozo.qzqfightoutside.me.fightHistory.bean.ResultDataBean;
import com.mirozo.qzqfightoutside.me.setting.bean.QzqLoginBean;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Every member is static, so callers use the class without creating an instance. Its only state is
 * the server address strings below and the cached HttpServices.
 */
public class RetrofitHttpTask {
  // The server address comes from Java system properties (the server stand-in sets them), with
  // these defaults; qzq.server.host may carry ":port" for HTTP.
  public static String BASE_HTTP = System.getProperty("qzq.server.scheme", "https://");
  public static String BASE_URL =  System.getProperty("qzq.server.host", "api.example");
  private static final String TAG = "HttpTaskonNext";
  /**
   * Cached service for the "/v2/" base. The first getHttpServicesV3 call creates it, and every
   * later call that goes through that method reuses it.
   */
  private static HttpServices httpServicesV3;

  private static final boolean isTest = false;
  /**
   * These URL fields are concatenated once, when the class initialises, from BASE_HTTP and
   * BASE_URL. Assigning new values to those two afterwards leaves these fields unchanged, while
   * getWatchFightUrl, getHttpServicesFightVideo and getPrivacyRule concatenate per call and do see
   * new values. The trailing slash matters because Retrofit rejects a base URL whose path does not
   * end in "/".
   */
  private static String HTTP_URL = BASE_HTTP + BASE_URL + "/v2/";
  /**
   * Root base that ends in only "/". The fight chat client uses it, so chat endpoint paths are
   * resolved from the server root rather than from "/v2/".
   */
  private static String HTTP_FIGHT_FILE_URL = BASE_HTTP + BASE_URL + "/";
  /**
   * IMAGE_URL and IMAGE_MISSION_URL have no trailing slash, so any path appended to them must
   * bring its own leading "/".
   */
  public static String IMAGE_URL = BASE_HTTP + BASE_URL;
  public static String IMAGE_MISSION_URL = BASE_HTTP + BASE_URL;
  /**
   * The socket address reuses BASE_URL unchanged, so a host value that carries ":port" puts that
   * same port into WEB_SOCKET_URL behind the wss scheme.
   */
  public static String BASE_WS = System.getProperty("qzq.server.ws", "wss://");
  public static String WEB_SOCKET_URL = BASE_WS + BASE_URL + "/im/message";

  /**
   * Integer.getInteger reads the named system property as an integer. It falls back to the given
   * default when the property is missing or does not parse as a number.
   */
  public static int serverPort = Integer.getInteger("qzq.server.fightPort", 8081);
  public static int serverPortTarget = Integer.getInteger("qzq.server.targetPort", 8092);
  /**
   * Keeps only the part of the host before the first ":". A host of the form name:9000 gives name,
   * and a host without a colon is returned whole.
   */
  public static String serverAdress = BASE_URL.split(":")[0];

  /**
   * Unlike HTTP_URL, this address has no "/v2/" segment, because it is built straight from the
   * scheme and host.
   */
  public static String CHECK_UPDATE_URL = BASE_HTTP + BASE_URL + "/update/android";

  /**
   * Base64 text of an X.509 encoded RSA public key. encryptByKey decodes it on every call and uses
   * it to encrypt passwords, device ids and names before they are sent.
   */
  private static String publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJDptm/XMvauf5ugx104l8oCkGwkWgkgkvEFJ/iZw2peR+4i3V69TbF30cm6Li88q5xxu7NWIqBsw8OFkcg/68sCAwEAAQ==";

  //所有数据获取方法均有error和failure两个回调
  // error是异常和错误引起的
  // failure是服务器返回的
  public interface OnResponseListener<T> {
    /**
     * Runs on the main thread once BaseResultBean.getStatusValue accepts the status. It usually
     * receives the data part of the response, but for calls typed as BaseResultBean it receives
     * the whole envelope.
     */
    void onSuccess(T t);

    /**
     * Besides server refusals, this is also invoked locally, without any request, with status 404
     * when an image, voice or media file cannot be read or its path is empty.
     */
    void onFailure(int status, String message);

    /**
     * message holds the text from analyseException, or "加密出错" when encryptByKey throws before any
     * request is made.
     */
    void onError(Throwable e, String message);
  }

  /**
   * Builds the watch page link on every call from the current BASE_HTTP and BASE_URL. For fightId
   * 42 the tail is "/guanzhan/#/appFight?fight=42", and only the fight id enters the link.
   */
  public static String getWatchFightUrl(int fightId) {
    return BASE_HTTP + BASE_URL + "/guanzhan/#/appFight?fight=" + fightId;
  }

  /**
   * Same shape as getWatchFightUrl, but the route after "#/" is watchFight. The id is appended as
   * plain decimal text and is not encrypted here.
   */
  public static String getWatchFightEncryptUrl(int fightId) {
    return BASE_HTTP + BASE_URL + "/guanzhan/#/watchFight?fight=" + fightId;
  }

  /**
   * Maps a failure to the text the listeners show: fixed texts for timeout, JSON parsing and
   * unknown host; the class name appended for a refused connection; and "系统错误 " plus the simple
   * class name for anything else, so a bare IOException becomes "系统错误 IOException". The four
   * exception families tested are disjoint, so the order of the tests does not change the result.
   */
  private static String analyseException(Exception e) {
    String result;
    if (e instanceof SocketTimeoutException) {
      result = "网络超时";
    } else if (e instanceof JSONException) {
      result = "数据解析错误";
    } else if (e instanceof UnknownHostException) {
      result = "网络连接失败";
    } else if (e instanceof ConnectException) {
      result = "网络异常" + e.getClass().getSimpleName();
    } else {
      result = "系统错误 " + e.getClass().getSimpleName();
    }
    return result;
  }

  /**
   * Builds the per-request signature by hashing the string "userId&time&token" with MD5 and Base64
   * encoding the 16 digest bytes without line breaks. That gives 24 characters ending in "==". For
   * userId 12, time 5000 and token "abc", the hashed input is "12&5000&abc". If hashing throws,
   * the method returns null.
   */
  public static String getSignature(int userId, long time, String token) {
    Log.d("getSignature", userId + "    " + time);
    String c = userId + "&" + time + "&" + token;
    String s = null;
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // NO_WRAP keeps the output on one line, so no newline enters the request parameter; callers
      // still trim the result before sending it.
      s = android.util.Base64.encodeToString(md5.digest(c.getBytes("utf-8")), android.util.Base64.NO_WRAP);
    } catch (Exception e) {
    }
    return s;
  }

  /**
   * Prepends the current millisecond time and "@" to the text, so "pw" at time 5000 becomes
   * "5000@pw" before it is UTF-8 encoded and encrypted. The result is Base64 text without line
   * breaks. The time prefix changes and PKCS#1 padding is randomised, so the same input gives a
   * different output on every call.
   */
  public static String encryptByKey(String password) throws Exception {
    byte[] publicData = Base64.decode(publicKey, Base64.NO_WRAP);
    long time = System.currentTimeMillis();
    String content = time + "@" + password;
    byte[] encodedData = encryptByPublicKey(content.getBytes("UTF-8"), publicData);
    String encryptedBase64 = Base64.encodeToString(encodedData, Base64.NO_WRAP);
    Log.d("sdfsrsg", String.valueOf(time));
    return encryptedBase64;
  }

  /**
   * Decodes the key bytes as an X.509 SubjectPublicKeyInfo and encrypts in a single doFinal call.
   * For RSA, ECB handles exactly one block, so input longer than the key length in bytes minus 11
   * makes doFinal throw. Callers catch that and report "加密出错".
   */
  private static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
    //得到公钥对象
    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
    KeyFactory kf = KeyFactory.getInstance("RSA");
    PublicKey keyPublic = kf.generatePublic(keySpec);
    //加密数据
    Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cp.init(Cipher.ENCRYPT_MODE, keyPublic);
    return cp.doFinal(data);
  }

  /**
   * The inverse of encryptByPublicKey. key must be a PKCS#8 encoded RSA private key, and data must
   * be at most one ciphertext block made with PKCS#1 padding, otherwise generatePrivate or doFinal
   * throws.
   */
  public static byte[] decryptByPrivateKey(byte[] data, byte[] key) throws Exception {
    //得到私钥对象
    PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
    KeyFactory kf = KeyFactory.getInstance("RSA");
    PrivateKey keyPrivate = kf.generatePrivate(pkcs8KeySpec);
    //解密数据
    Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cp.init(Cipher.DECRYPT_MODE, keyPrivate);
    byte[] arr = cp.doFinal(data);
    return arr;
  }

  /**
   * Builds the shared service lazily on first use. It combines a default OkHttpClient, base
   * HTTP_URL, the RxJava2 adapter so interface methods return Observables, and the
   * GsonConverterFactory converter that decodes bodies into BaseResultBean objects. Later calls
   * return the cached instance, so any change made here applies to every "/v2/" call that goes
   * through this method.
   */
  private static HttpServices getHttpServicesV3() {
    if (httpServicesV3 == null) {
      OkHttpClient okHttpClint = new OkHttpClient.Builder()
        .build();
      Retrofit retrofit = new Retrofit.Builder()
        .client(okHttpClint)
        .baseUrl(HTTP_URL)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
      httpServicesV3 = retrofit.create(HttpServices.class);
    }
    return httpServicesV3;
  }

  /**
   * Builds a new client and service on every call. Automatic retry on connection failure is
   * switched off, and read and write timeouts are 20 seconds, so a stalled article upload fails
   * instead of being sent again silently. Only issueArticlesFrame uses it.
   */
  private static HttpServices getHttpServicesArticle() {
    OkHttpClient okHttpClint = new OkHttpClient.Builder()
      .retryOnConnectionFailure(false)
      .writeTimeout(20, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .build();
    Retrofit retrofit = new Retrofit.Builder()
      .client(okHttpClint)
      .baseUrl(HTTP_URL)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .build();
    return retrofit.create(HttpServices.class);
  }

  /**
   * Builds a new client per call with default timeouts and base HTTP_FIGHT_FILE_URL. The chat send
   * and chat list calls go through it.
   */
  private static HttpServices getHttpServicesFightChat() {
    OkHttpClient okHttpClint = new OkHttpClient.Builder()
      .build();
    Retrofit retrofit = new Retrofit.Builder()
      .client(okHttpClint)
      .baseUrl(HTTP_FIGHT_FILE_URL)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .build();
    return retrofit.create(HttpServices.class);
  }

  //登录
  public static void login(String accountId, String password, String deviceId, final OnResponseListener<ResultUserBean> onResponseListener) {
    // The password and device id are each encrypted with encryptByKey before the request. If
    // either call throws, onError receives "加密出错" and nothing is sent. Unlike most calls here,
    // login sends no time or signature, and accountId goes out as given.
    String database64Password;
    try {
      database64Password = encryptByKey(password);
    } catch (Exception e) {
      onResponseListener.onError(e, "加密出错");
      return;
    }
    String database64DeviceId;
    try {
      database64DeviceId = encryptByKey(deviceId);
    } catch (Exception e) {
      onResponseListener.onError(e, "加密出错");
      return;
    }
    // The request runs on the io scheduler, and observeOn moves onNext and onError to the main
    // thread, so listener callbacks may touch views. Every listener-based call below repeats this
    // subscribeOn/observeOn pair.
    getHttpServicesV3()
      .login(accountId, database64Password, database64DeviceId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<ResultUserBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<ResultUserBean> dataEntityBaseResultBean) {
          Log.d(TAG, "login:" + dataEntityBaseResultBean.status + " " + dataEntityBaseResultBean.message + "  ");
          // A parsed body whose status is accepted goes to onSuccess with its data. Any other
          // parsed body goes to onFailure with the server's status and message. Transport and
          // parsing exceptions skip both and arrive in onError.
          if (BaseResultBean.getStatusValue(dataEntityBaseResultBean.status)) {
            onResponseListener.onSuccess(dataEntityBaseResultBean.data);
          } else {
            onResponseListener.onFailure(dataEntityBaseResultBean.status, dataEntityBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d("login:", "" + e);
          // analyseException turns the exception into display text, and the original Throwable is
          // still passed along so callers can inspect it.
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  //获取个人基本信息
  public static void getDetailMeData(final String token, int userId, final OnResponseListener<ResultUserBean> onResponseListener) {
    // One timestamp is used twice, as the time parameter and inside getSignature, so both describe
    // the same instant. userId is both the signing id and the id whose details are requested.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getDetailMeData(userId, time + "", getSignature(userId, time, token).trim(), userId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<ResultUserBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<ResultUserBean> dataEntityBaseResultBean) {
          Log.d(TAG, "getDetailMeData: " + dataEntityBaseResultBean.status + " " + dataEntityBaseResultBean.message);
          if (BaseResultBean.getStatusValue(dataEntityBaseResultBean.status)) {
            onResponseListener.onSuccess(dataEntityBaseResultBean.data);
          } else {
            onResponseListener.onFailure(dataEntityBaseResultBean.status, dataEntityBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getBaseMeData: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  //管理员 创建裁判
  public static void createUser(int adminId, String token, String password, String userName, String name, boolean isAdmin, boolean isAudit, boolean isEdit, final OnResponseListener<BaseResultBean> onResponseListener) {
    // The password and display name are encrypted one after the other, and the first failure stops
    // the call with onError. The login name userName is sent as given. The request is signed with
    // the admin's id and token, not with the new account's.
    String database64Password;
    try {
      database64Password = encryptByKey(password);
    } catch (Exception e) {
      onResponseListener.onError(e, "加密出错");
      return;
    }
    String database64Name;
    try {
      database64Name = encryptByKey(name);
    } catch (Exception e) {
      onResponseListener.onError(e, "加密出错");
      return;
    }
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .createUser(adminId, time + "", getSignature(adminId, time, token).trim(), database64Password, userName, database64Name, isAdmin, isAudit, isEdit)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean dataEntityBaseResultBean) {
          Log.d(TAG, "createUser: " + dataEntityBaseResultBean.status + " " + dataEntityBaseResultBean.message);
          // This response type carries no typed data, so onSuccess receives the whole envelope.
          if (BaseResultBean.getStatusValue(dataEntityBaseResultBean.status)) {
            onResponseListener.onSuccess(dataEntityBaseResultBean);
          } else {
            onResponseListener.onFailure(dataEntityBaseResultBean.status, dataEntityBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "createUser: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  /**
   * Chooses between the two changeMeMsg overloads: an empty or null imagePath sends only the map
   * fields, and otherwise the image becomes a multipart part from
   * ImageVideoUtils.getUImagePostBody. That part is built synchronously, so a missing file throws
   * FileNotFoundException here, before any Observable exists.
   */
  private static Observable<BaseResultBean<ResultUserBean>> meType(Context context, int userId, String token, Map map, String imagePath) throws FileNotFoundException {
    long time = System.currentTimeMillis();
    if (TextUtils.isEmpty(imagePath)) {
      return getHttpServicesV3()
        .changeMeMsg(userId, time + "", getSignature(userId, time, token).trim(), map);
    } else {
      return getHttpServicesV3()
        .changeMeMsg(userId, time + "", getSignature(userId, time, token).trim(), map, new ImageVideoUtils().getUImagePostBody(context, imagePath));
    }
  }

  public static void changeMeMsg(Context context, int userId, String token, Map map, String imagePath, final OnResponseListener<ResultUserBean> onResponseListener) {
    try {
      meType(context, userId, token, map, imagePath)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResultBean<ResultUserBean>>() {
          @Override
          public void onSubscribe(Disposable d) {
            Log.d("RetrofitHttpTask:", "onSubscribe");
          }

          @Override
          public void onNext(BaseResultBean<ResultUserBean> dataEntityBaseResultBean) {
            Log.d(TAG, "getDetailMeData: " + dataEntityBaseResultBean.status + " " + dataEntityBaseResultBean.message);
            if (BaseResultBean.getStatusValue(dataEntityBaseResultBean.status)) {
              onResponseListener.onSuccess(dataEntityBaseResultBean.data);
            } else {
              onResponseListener.onFailure(dataEntityBaseResultBean.status, dataEntityBaseResultBean.message);
            }
          }

          @Override
          public void onError(Throwable e) {
            Log.d(TAG, "getDetailMeData: " + e);
            String message = analyseException((Exception) e);
            onResponseListener.onError(e, message);
          }

          @Override
          public void onComplete() {
            Log.d("RetrofitHttpTask:", "onComplete");
          }
        });
    } catch (FileNotFoundException e) {
      // Catches the FileNotFoundException thrown while meType builds the image part. It is
      // reported through onFailure with status 404 rather than through onError, and no request is
      // sent.
      onResponseListener.onFailure(404, "图片未找到");
    }
  }

  /**
   * Both passwords are encrypted separately, each with its own time prefix. A failure on either
   * one aborts with onError before any signature is computed.
   */
  public static void changeMePassword(int userId, String token, String oldPassword, String newPassword, final OnResponseListener<BaseResultBean> onResponseListener) {
    String database64OldPassword;
    try {
      database64OldPassword = encryptByKey(oldPassword);
    } catch (Exception e) {
      onResponseListener.onError(e, "加密出错");
      return;
    }
    String database64NewPassword;
    try {
      database64NewPassword = encryptByKey(newPassword);
    } catch (Exception e) {
      onResponseListener.onError(e, "加密出错");
      return;
    }
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .changeMePassword(userId, time + "", getSignature(userId, time, token).trim(), database64OldPassword, database64NewPassword)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean dataEntityBaseResultBean) {
          Log.d(TAG, "changeMePassword: " + dataEntityBaseResultBean.status + " " + dataEntityBaseResultBean.message);
          if (BaseResultBean.getStatusValue(dataEntityBaseResultBean.status)) {
            onResponseListener.onSuccess(dataEntityBaseResultBean);
          } else {
            onResponseListener.onFailure(dataEntityBaseResultBean.status, dataEntityBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "changeMePassword: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  /**
   * The call is signed with the caller's userId and token, while otherId names the account whose
   * password is sent. Only the new password goes out, encrypted.
   */
  public static void changeOtherPassword(int userId, String token, int otherId, String password, final OnResponseListener<BaseResultBean> onResponseListener) {
    String database64Password;
    try {
      database64Password = encryptByKey(password);
    } catch (Exception e) {
      onResponseListener.onError(e, "加密出错");
      return;
    }
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .changeOtherPassword(userId, time + "", getSignature(userId, time, token).trim(), otherId, database64Password)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean dataEntityBaseResultBean) {
          Log.d(TAG, "changeOtherPassword: " + dataEntityBaseResultBean.status + " " + dataEntityBaseResultBean.message);
          if (BaseResultBean.getStatusValue(dataEntityBaseResultBean.status)) {
            onResponseListener.onSuccess(dataEntityBaseResultBean);
          } else {
            onResponseListener.onFailure(dataEntityBaseResultBean.status, dataEntityBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "changeOtherPassword: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  //修改用户权限
  public static void changeOtherPower(final int userId, String token, int otherId, boolean isAdmin, boolean isAudit, boolean isEdit, final OnResponseListener<BaseResultBean> onResponseListener) {
    // The three flags are sent as given for account otherId, with no field encrypted. Only the
    // signature ties the request to the caller.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .changeOtherPower(userId, time + "", getSignature(userId, time, token).trim(), otherId, isAdmin, isAudit, isEdit)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean baseResultBean) {
          Log.d(TAG, "changeOtherPower: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "changeOtherPower: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }


  //获取裁判列表
  public static void getUserList(final int userId, final String token, int organizationId, final OnResponseListener<List<ResultUserBean>> onResponseListener) {
    // organizationId is forwarded as its own parameter, while the signature still uses the
    // caller's userId.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getUserList(userId, time + "", getSignature(userId, time, token).trim(), organizationId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<ResultUserBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<List<ResultUserBean>> resultUserBeanBaseResultBean) {
          Log.d(TAG, "getUserList: " + resultUserBeanBaseResultBean.status + " " + resultUserBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(resultUserBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(resultUserBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(resultUserBeanBaseResultBean.status, resultUserBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getUserList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  /**
   * Sends only the signing triple of id, time and signature, with no other selector, and hands
   * over whatever organisation data comes back.
   */
  public static void getOrganization(final int userId, final String token, final OnResponseListener<OrganizationBean> onResponseListener) {
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getOrganization(userId, time + "", getSignature(userId, time, token).trim())
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<OrganizationBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<OrganizationBean> organizationBeanBaseResultBean) {
          Log.d(TAG, "getDetailMeData: " + organizationBeanBaseResultBean.status + " " + organizationBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(organizationBeanBaseResultBean.status)) {
            Log.d(TAG, "getDetailMeData: " + organizationBeanBaseResultBean.data.toString());
            onResponseListener.onSuccess(organizationBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(organizationBeanBaseResultBean.status, organizationBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getBaseMeData: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  //网页端登录
  public static void loginWeb(final int userId, final String token, String deviceId, final OnResponseListener<BaseResultBean> onResponseListener) {
    // deviceId goes out unencrypted here, whereas login wraps it with encryptByKey.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .loginWeb(userId, time + "", getSignature(userId, time, token).trim(), deviceId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean baseResultBean) {
          Log.d(TAG, "loginWeb: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "loginWeb: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //获取裁判比赛列表
  public static void getAllRefereeFightList(int userId, String token, int lastFight, final OnResponseListener<List<FightBean>> onResponseListener) {
    // The constant 3 and lastFight are forwarded unchanged. The decoded list is passed to
    // onSuccess without sorting or filtering.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getAllRefereeFightList(userId, time + "", getSignature(userId, time, token).trim(), 3, lastFight)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<FightBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");

        }

        @Override
        public void onNext(BaseResultBean<List<FightBean>> baseResultBean) {
          Log.d(TAG, "getAllRefereeFightList: " + baseResultBean.status + " " + baseResultBean.message);

          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean.data);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getAllRefereeFightList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //获取裁判比赛列表
  public static void getRefereeFightList(int adminId, String token, int refereeId, int lastFight, final OnResponseListener<List<FightBean>> onResponseListener) {
    long time = System.currentTimeMillis();
    // Works like getAllRefereeFightList, except that it is signed with adminId and refereeId is
    // added as an extra parameter ahead of the same 3 and lastFight.
    getHttpServicesV3()
      .getRefereeFightList(adminId, time + "", getSignature(adminId, time, token).trim(), refereeId, 3, lastFight)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<FightBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<List<FightBean>> baseResultBean) {
          Log.d(TAG, "getRefereeFightList: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean.data);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getRefereeFightList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  // 获取比赛列表
  public static void getUserFightList(String token, final int organizationId, int lastFight, final OnResponseListener<List<FightBean>> onResponseListener) {
    long time = System.currentTimeMillis();
    // organizationId stands in the signing id's place: it is the id inside getSignature's
    // "id&time&token" string and is also sent again as its own parameter. The token is therefore
    // hashed together with organizationId rather than a user id.
    getHttpServicesV3()
      .getUserFightList(organizationId, time + "", getSignature(organizationId, time, token).trim(), organizationId, 3, lastFight)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<FightBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<List<FightBean>> baseResultBean) {
          Log.d(TAG, "getUserFightList: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean.data);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getUserFightList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  // 获取单个比赛数据
  public static void getFight(final int userId, String token, int fightId, final OnResponseListener<FightBean> onResponseListener) {
    long time = System.currentTimeMillis();
    // fightId selects the single fight, and the data is passed on exactly as decoded.
    getHttpServicesV3()
      .getFight(userId, time + "", getSignature(userId, time, token).trim(), fightId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<FightBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<FightBean> fightBeanBaseResultBean) {
          Log.d(TAG, "getFightV2: " + fightBeanBaseResultBean.status + " " + fightBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(fightBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(fightBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(fightBeanBaseResultBean.status, fightBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getFightV2: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //获取比赛成绩(分两组 红蓝)
  public static void getFightResultV2(int userId, String token, int fightId, final OnResponseListener<Map<String, List<FightMemberBean>>> onResponseListener) {
    // Groups the flat member list into a map that always has exactly the two keys "红队" and "蓝队",
    // even when the request fails.
    long time = System.currentTimeMillis();
    // The flatMap comes after observeOn, so the grouping runs on the main thread. Errors thrown
    // inside apply still reach onError below.
    getHttpServicesV3()
      .getFightResultV2(userId, time + "", getSignature(userId, time, token).trim(), fightId)

      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .flatMap(new Function<BaseResultBean<List<FightMemberBean>>, ObservableSource<BaseResultBean<Map<String, List<FightMemberBean>>>>>() {
        @Override
        public ObservableSource<BaseResultBean<Map<String, List<FightMemberBean>>>> apply(BaseResultBean<List<FightMemberBean>> baseResultBean) throws Exception {
          // The new envelope copies status and message, so the status check in onNext still sees
          // the server's verdict after the data has been replaced by the map.
          BaseResultBean<Map<String, List<FightMemberBean>>> result = new BaseResultBean<>();
          result.status = baseResultBean.status;
          result.message = baseResultBean.message;
          List<FightMemberBean> redList = new ArrayList<>();
          List<FightMemberBean> blueList = new ArrayList<>();
          // Null data skips the loop and leaves both lists empty, so the map is still produced.
          for (int i = 0; baseResultBean.data != null && i < baseResultBean.data.size(); i++) {
            FightMemberBean info = baseResultBean.data.get(i);
            // An explicit team value wins. Only when team is neither value is the Bluetooth name
            // checked through MyUtil.groupByBlueTooth, and members matching neither go to the red
            // list. For three members, one with team "红队", one with empty team and a name grouped
            // as blue, and one with empty team and a name grouped as neither, red gets the first
            // and third and blue gets the second.
            if ("红队".equals(info.team)) {
              redList.add(baseResultBean.data.get(i));
            } else if ("蓝队".equals(info.team)) {
              blueList.add(baseResultBean.data.get(i));
            } else {
              // groupByBlueTooth may be called twice for one member, so it must return a non-null
              // String and give the same answer for the same name each time.
              if (MyUtil.groupByBlueTooth(info.bleName).equals("红队")) {
                redList.add(baseResultBean.data.get(i));
              } else if (MyUtil.groupByBlueTooth(info.bleName).equals("蓝队")) {
                blueList.add(baseResultBean.data.get(i));
              } else {
                redList.add(baseResultBean.data.get(i));
              }
            }
          }
          // A HashMap serves here only as a two-key lookup, so the order of its keys when iterated
          // is undefined.
          Map<String, List<FightMemberBean>> map = new HashMap<>();
          map.put("红队", redList);
          map.put("蓝队", blueList);
          result.data = map;
          return Observable.just(result);
        }
      })
      .subscribe(new Observer<BaseResultBean<Map<String, List<FightMemberBean>>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<Map<String, List<FightMemberBean>>> memberBeanResultBeanBaseResultBean) {
          Log.d(TAG, "getFightMemberList: " + memberBeanResultBeanBaseResultBean.status + " " + memberBeanResultBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(memberBeanResultBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(memberBeanResultBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(memberBeanResultBeanBaseResultBean.status, memberBeanResultBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getFightMemberList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  //获取比赛成绩(不分组 不区分红蓝)
  public static void getFightResultType1V2(int userId, String token, int fightId, final OnResponseListener<List<FightMemberBean>> onResponseListener) {
    // Uses the same endpoint as getFightResultV2, but hands over the list ungrouped and in the
    // order decoded.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getFightResultV2(userId, time + "", getSignature(userId, time, token).trim(), fightId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<FightMemberBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<List<FightMemberBean>> memberBeanResultBeanBaseResultBean) {
          Log.d(TAG, "getFightResultType1V2: " + memberBeanResultBeanBaseResultBean.status + " " + memberBeanResultBeanBaseResultBean.message);

          if (BaseResultBean.getStatusValue(memberBeanResultBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(memberBeanResultBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(memberBeanResultBeanBaseResultBean.status, memberBeanResultBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getFightResultType1V2: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //获取比赛复盘数据
  public static void getFightResultReview(int userId, String token, int fightId, final OnResponseListener<ResultDataBean> onResponseListener) {
    // fightId is forwarded unchanged, and the ResultDataBean arrives without any post-processing.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getFightResultReview(userId, time + "", getSignature(userId, time, token).trim(), fightId)

      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<ResultDataBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<ResultDataBean> resultDataBeanBaseResultBean) {
          Log.d(TAG, "getFightResultReview: " + resultDataBeanBaseResultBean.status + " " + resultDataBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(resultDataBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(resultDataBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(resultDataBeanBaseResultBean.status, resultDataBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getFightResultReview: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //俱乐部地图列表
  public static void getClubMapList(int userId, String token, int fightTypeId, final OnResponseListener<List<ClubMapBean>> onResponseListener) {
    // fightTypeId 0 means no filter: the key is left out and the map goes out empty. Any other
    // value, including a negative one, is sent under "fightTypeId".
    long time = System.currentTimeMillis();
    Map<String, Object> map = new HashMap<>();
    if (fightTypeId != 0) {
      map.put("fightTypeId", fightTypeId);
    }
    getHttpServicesV3()
      .getClubMapList(userId, time + "", getSignature(userId, time, token).trim(), map)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<ClubMapBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<List<ClubMapBean>> listBaseResultBean) {
          Log.d(TAG, "getClubMapList: " + listBaseResultBean.status + " " + listBaseResultBean.message);
          if (BaseResultBean.getStatusValue(listBaseResultBean.status)) {
            onResponseListener.onSuccess(listBaseResultBean.data);
          } else {
            onResponseListener.onFailure(listBaseResultBean.status, listBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getClubMapList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //获取俱乐部地图
  public static void getClubMap(int userId, String token, int mapId, int checkPoint, final OnResponseListener<ClubMapBean> onResponseListener) {
    // mapId and checkPoint are forwarded unchanged, and one ClubMapBean comes back.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getClubMap(userId, time + "", getSignature(userId, time, token).trim(), mapId, checkPoint)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<ClubMapBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<ClubMapBean> clubMapBeanBaseResultBean) {
          Log.d(TAG, "getClubMap: " + clubMapBeanBaseResultBean.status + " " + clubMapBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(clubMapBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(clubMapBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(clubMapBeanBaseResultBean.status, clubMapBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getClubMap: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }


  /**
   * Only the map id goes out beside the signing triple, and on success the listener receives the
   * whole envelope.
   */
  public static void deleteClubMap(int userId, String token, int mapId, final OnResponseListener<BaseResultBean> onResponseListener) {
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .deleteClubMap(userId, time + "", getSignature(userId, time, token).trim(), mapId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean baseResultBean) {
          Log.d(TAG, "deleteClubMap: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "deleteClubMap: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //上传俱乐部地图
  public static void uploadClubMap(Context context, int userId, String token, int fightTypeId, String name, String imgUrl, OnResponseListener onResponseListener) {
    // getClubMapPostBody reads the image while the arguments are evaluated, before the request
    // exists. A missing file therefore lands in the catch below and becomes onFailure(404). The
    // listener is a raw type, so onSuccess receives the ClubMapBean data without compile-time type
    // checking.
    try {
      long time = System.currentTimeMillis();
      getHttpServicesV3()
        .uploadClubMap(userId, time + "", getSignature(userId, time, token).trim(), fightTypeId, name, new ImageVideoUtils().getClubMapPostBody(context, imgUrl))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResultBean<ClubMapBean>>() {
          @Override
          public void onSubscribe(Disposable d) {
            Log.d("RetrofitHttpTask:", "onSubscribe");
          }

          @Override
          public void onNext(BaseResultBean<ClubMapBean> resultBean) {
            Log.d(TAG, "uploadClubMap: " + resultBean.status + " " + resultBean.message);
            if (BaseResultBean.getStatusValue(resultBean.status)) {
              onResponseListener.onSuccess(resultBean.data);
            } else {
              onResponseListener.onFailure(resultBean.status, resultBean.message);
            }
          }

          @Override
          public void onError(Throwable e) {
            Log.d(TAG, "uploadClubMap: " + e);
            String message = analyseException((Exception) e);
            onResponseListener.onError(e, message);
          }

          @Override
          public void onComplete() {
            Log.d("RetrofitHttpTask:", "onComplete");
          }
        });
    } catch (FileNotFoundException e) {
      onResponseListener.onFailure(404, "图片未找到");
    }
  }

  //上传俱乐部地图元素(参数均为数组 同位置的值合为一组数据)
  public static void uploadClubMapPoint(int userId, String token, int mapId, String[] checkPoints, String[] lat, String[] lng, int roadPoint, OnResponseListener<BaseResultBean> onResponseListener) {
    // checkPoints, lat and lng are parallel arrays where index i of each describes one point, so
    // they must have the same length. roadPoint and a fixed true are sent after them.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .uploadClubMapPoint(userId, time + "", getSignature(userId, time, token).trim(), mapId, checkPoints, lat, lng, roadPoint, true)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean baseResultBean) {
          Log.d(TAG, "uploadClubMapPoint: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "uploadClubMapPoint: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //上传地图围栏
  public static void uploadMapFence(int userId, String token, String name, String data, OnResponseListener<FenceBean> onResponseListener) {
    // The time is read before the text parts are built, but it is used only for the time parameter
    // and signature.
    long time = System.currentTimeMillis();
    // RequestBody.create with a null media type encodes the String as UTF-8 and sends the part
    // without a Content-Type.
    RequestBody nameBody = RequestBody.create(null, name);
    RequestBody dataBody = RequestBody.create(null, data);
    // The fixed 2 goes out with the fence parts, and getMapFenceList sends the same 2.
    getHttpServicesV3()
      .uploadMapFence(userId, time + "", getSignature(userId, time, token).trim(), nameBody, dataBody, 2)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<FenceBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<FenceBean> baseResultBean) {
          Log.d(TAG, "uploadMapFence: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean.data);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "uploadMapFence: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //更新地图围栏
  public static void updateMapFence(int userId, String token, int fenceId, String name, String data, OnResponseListener<FenceBean> onResponseListener) {
    // Unlike uploadMapFence, name and data go out as plain String parameters rather than
    // RequestBody parts, together with the fenceId being updated.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .updateMapFence(userId, time + "", getSignature(userId, time, token).trim(), fenceId, name, data)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<FenceBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<FenceBean> baseResultBean) {
          Log.d(TAG, "updateMapFence: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean.data);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "updateMapFence: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //获取地图围栏列表
  public static void getMapFenceList(int userId, String token, OnResponseListener<List<FenceBean>> onResponseListener) {
    // Sends only the fixed 2 beside the signing triple, and the fence list is handed over as
    // decoded.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .getMapFenceList(userId, time + "", getSignature(userId, time, token).trim(), 2)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<FenceBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<List<FenceBean>> listBaseResultBean) {
          Log.d(TAG, "getMapFenceList: " + listBaseResultBean.status + " " + listBaseResultBean.message);
          if (BaseResultBean.getStatusValue(listBaseResultBean.status)) {
            onResponseListener.onSuccess(listBaseResultBean.data);
          } else {
            onResponseListener.onFailure(listBaseResultBean.status, listBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getMapFenceList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //删除地图围栏
  public static void deleteMapFence(int userId, String token, int fenceId, OnResponseListener<BaseResultBean> onResponseListener) {
    // On success the listener receives the whole envelope, because the response carries no typed
    // data.
    long time = System.currentTimeMillis();
    getHttpServicesV3()
      .deleteMapFence(userId, time + "", getSignature(userId, time, token).trim(), fenceId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean baseResultBean) {
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getMapFenceList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  /**
   * Builds a fresh client and service per call on a "/live/" base from the current BASE_HTTP and
   * BASE_URL. Video uploads therefore resolve against a different path root from the "/v2/" calls.
   */
  private static HttpServices getHttpServicesFightVideo() {
    OkHttpClient okHttpClint = new OkHttpClient.Builder()
      .build();
    Retrofit retrofit = new Retrofit.Builder()
      .client(okHttpClint)
      .baseUrl(BASE_HTTP + BASE_URL + "/live/")
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .build();
    return retrofit.create(HttpServices.class);
  }


  //上传比赛视频
  public static void uploadFightVideo(String token, final int userId, int fightId, String filePath, FileUploadObserver<ResponseBody> fileUploadObserver) {
    // The timestamp is taken before the file check, but it is used only if the upload actually
    // starts.
    long time = System.currentTimeMillis();
    File file = new File(filePath);
    // 检测文件是否存在
    if (!file.exists()) {
      fileUploadObserver.onUpLoadFail(new FileNotFoundException());
      return;
    }
    // 创建RequestBody，用于封装构建RequestBody
    UploadFileRequestBody fileRequestBody = new UploadFileRequestBody(file, fileUploadObserver);
    // 最后创建MultipartBody.Part
    MultipartBody.Part part = MultipartBody.Part.createFormData("video", file.getName(), fileRequestBody);
    // userId is passed twice, as the signing id and as an ordinary parameter. fileUploadObserver
    // subscribes directly, so it receives the raw ResponseBody and unconverted errors without
    // analyseException.
    getHttpServicesFightVideo().uploadFightVideo(userId, time + "", getSignature(userId, time, token).trim(), userId, fightId, part)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(fileUploadObserver);

  }

  /**
   * An empty imageUrl fails at once with status 404. Otherwise the image is packed into a
   * multipart part on the io scheduler, and only when that part reaches onNext on the main thread
   * is the signed request built and handed to sendFightMissionObservable.
   */
  public static void sendFightMission(final Context context, final String token, final int roomId, final int userId, int type, final String team, final String missionOrContent, final String imageUrl, final OnResponseListener<BaseResultBean> onResponseListener) {

    if (TextUtils.isEmpty(imageUrl)) {
      onResponseListener.onFailure(404, "图片未找到");
    } else {
      // subscribeOn affects the upstream create wherever it sits in the chain, so the file is read
      // on io even though observeOn is written first.
      Observable
        .create(new ObservableOnSubscribe<MultipartBody.Part>() {
          @Override
          public void subscribe(ObservableEmitter<MultipartBody.Part> emitter) {
            try {
              // On a read failure, onError ends the emitter, and the onComplete that follows is
              // ignored because a create emitter drops events after a terminal one.
              emitter.onNext(new ImageVideoUtils().getFightChatPostBody(context, imageUrl));
            } catch (FileNotFoundException e) {
              emitter.onError(e);
            }
            emitter.onComplete();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<MultipartBody.Part>() {
          @Override
          public void onSubscribe(Disposable d) {
            Log.e(TAG, "onSubscribe");
          }

          @Override
          public void onNext(MultipartBody.Part part) {
            Log.e(TAG, "onNext:" + part);
            // The time is taken here, after the file was read, so the signed time describes when
            // the request is actually built.
            long time = System.currentTimeMillis();
            sendFightMissionObservable(getHttpServicesFightChat()
              .sendFightMission(userId, time + "", getSignature(userId, time, token).trim(), roomId, userId, type, team, missionOrContent, part), onResponseListener);
          }

          @Override
          public void onError(Throwable e) {
            // Every error from building the part, not only a missing file, is reported as
            // onFailure(404, "图片未找到") rather than through onError.
            Log.e(TAG, "onError=" + e.getMessage());
            //处理异常
            onResponseListener.onFailure(404, "图片未找到");
          }

          @Override
          public void onComplete() {
            Log.e(TAG, "onComplete()");
          }
        });
    }
  }

  /**
   * Follows the same flow as sendFightMission, except that the part comes from
   * getFightVoicePostBody and both failure paths use the text "发送失败". The request still goes to
   * the sendFightMission endpoint, carrying the voice part.
   */
  public static void sendFightVoice(final Context context, final String token, final int roomId, final int userId, int type, final String team, final String missionOrContent, final String imageUrl, final OnResponseListener<BaseResultBean> onResponseListener) {

    if (TextUtils.isEmpty(imageUrl)) {
      onResponseListener.onFailure(404, "发送失败");
    } else {
      Observable
        .create(new ObservableOnSubscribe<MultipartBody.Part>() {
          @Override
          public void subscribe(ObservableEmitter<MultipartBody.Part> emitter) {
            try {
              ImageVideoUtils utils = new ImageVideoUtils();
              MultipartBody.Part part = utils.getFightVoicePostBody(context, imageUrl);
              emitter.onNext(part);
            } catch (FileNotFoundException e) {
              emitter.onError(e);
            }
            emitter.onComplete();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<MultipartBody.Part>() {
          @Override
          public void onSubscribe(Disposable d) {
            Log.e(TAG, "onSubscribe");
          }

          @Override
          public void onNext(MultipartBody.Part part) {
            Log.e(TAG, "onNext:" + part);
            long time = System.currentTimeMillis();
            // A fresh time and signature are taken at this point, for the same reason as in
            // sendFightMission.
            sendFightMissionObservable(getHttpServicesFightChat()
              .sendFightMission(userId, time + "", getSignature(userId, time, token).trim(), roomId, userId, type, team, missionOrContent, part), onResponseListener);
          }

          @Override
          public void onError(Throwable e) {
            Log.e(TAG, "onError=" + e.getMessage());
            //处理异常
            onResponseListener.onFailure(404, "发送失败");
          }

          @Override
          public void onComplete() {
            Log.e(TAG, "onComplete()");
          }
        });
    }
  }

  /**
   * Shared subscriber for both chat send paths. It applies the same io and main-thread scheduling
   * and the same status check, and on success the listener receives the whole envelope.
   */
  public static void sendFightMissionObservable(Observable<BaseResultBean> observable, final OnResponseListener<BaseResultBean> onResponseListener) {
    observable
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean baseResultBean) {
          Log.d(TAG, "sendFightMissionObservable:" + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "sendFightMissionObservable:" + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });
  }

  //获取比赛聊天列表
  public static void getFightMission(int userId, String token, int fight, int user, String lastChatList, int sub, final OnResponseListener<List<FightMissionBean>> onResponseListener) {
    // fight, user, lastChatList and sub are forwarded unchanged. lastChatList is a String, so it
    // is sent exactly as the caller formats it.
    Log.d("sbsdfgdfas", fight + "  " + user + "   " + lastChatList);
    long time = System.currentTimeMillis();
    // The flatMap sits before observeOn, so the reversal runs on the io thread and the listener
    // receives the already reversed list.
    getHttpServicesFightChat()
      .getFightMission(userId, time + "", getSignature(userId, time, token).trim(), fight, user, lastChatList, sub)
      .subscribeOn(Schedulers.io())
      .flatMap(new Function<BaseResultBean<List<FightMissionBean>>, ObservableSource<BaseResultBean<List<FightMissionBean>>>>() {
        @Override
        public ObservableSource<BaseResultBean<List<FightMissionBean>>> apply(BaseResultBean<List<FightMissionBean>> listBaseResultBean) throws Exception {
          //将数据颠倒顺序
          if (BaseResultBean.getStatusValue(listBaseResultBean.status) && listBaseResultBean.data != null) {
            // The list is reversed in place only when the status is accepted and data is non-null,
            // so [c, b, a] reaches onSuccess as [a, b, c].
            Collections.reverse(listBaseResultBean.data);
          }
          return Observable.just(listBaseResultBean);
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<FightMissionBean>>>() {
        @Override
        public void onSubscribe(Disposable d) {
          Log.d("RetrofitHttpTask:", "onSubscribe");
        }

        @Override
        public void onNext(BaseResultBean<List<FightMissionBean>> listBaseResultBean) {
          Log.d(TAG, "getFightMission: " + listBaseResultBean.status + " " + listBaseResultBean.message);
          if (BaseResultBean.getStatusValue(listBaseResultBean.status)) {
            onResponseListener.onSuccess(listBaseResultBean.data);
          } else {
            onResponseListener.onFailure(listBaseResultBean.status, listBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          Log.d(TAG, "getFightMission: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
          Log.d("RetrofitHttpTask:", "onComplete");
        }
      });

  }

  //获取文章列表
  public static void getArticlesList(int adminId, String token, Map<String, Object> map, final OnResponseListener<List<ArticleType>> onResponseListener) {
    long time = System.currentTimeMillis();
    // Post-processing runs on the io thread before the list reaches the caller: each article's
    // media is reordered by MyUtil.getMediaSort, and the article gets an itemType chosen from the
    // media count and mime types.
    getHttpServicesV3()
      .getArticlesList(adminId, time + "", getSignature(adminId, time, token).trim(), map)
      .subscribeOn(Schedulers.io())
      .flatMap(new Function<BaseResultBean<List<ArticleType>>, ObservableSource<BaseResultBean<List<ArticleType>>>>() {
        @Override
        public ObservableSource<BaseResultBean<List<ArticleType>>> apply(BaseResultBean<List<ArticleType>> listBaseResultBean) throws Exception {
          if (BaseResultBean.getStatusValue(listBaseResultBean.status) && listBaseResultBean.data != null) {
            for (int position = 0; position < listBaseResultBean.data.size(); position++) {
              ArticleType articleType = listBaseResultBean.data.get(position);
              // The sorted result is cast to ArrayList, so getMediaSort must return one; otherwise
              // the cast throws and the whole call ends in onError.
              listBaseResultBean.data.get(position).media = (ArrayList) MyUtil.getMediaSort(listBaseResultBean.data.get(position).media);
              // No media gives 2. One or two items give 3 if any of them is exactly "video/mp4",
              // and 2 otherwise. Three or more give 1 whatever their types. So [image, video/mp4]
              // yields 3 and [image, image, video/mp4] yields 1, and only entries after sorting
              // are inspected.
              if (articleType.media.size() == 0) {
                articleType.itemType = 2;
              } else if (articleType.media.size() == 1) {
                if (TextUtils.equals(articleType.media.get(0).mime, "video/mp4")) {
                  articleType.itemType = 3;
                } else {
                  articleType.itemType = 2;
                }
              } else if (articleType.media.size() == 2) {
                if (TextUtils.equals(articleType.media.get(0).mime, "video/mp4") || TextUtils.equals(articleType.media.get(1).mime, "video/mp4")) {
                  articleType.itemType = 3;
                } else {
                  articleType.itemType = 2;
                }
              } else if (articleType.media.size() >= 3) {
                articleType.itemType = 1;
              }
              // articleType is the same object already changed above, so writing it back leaves
              // the entry updated in place.
              listBaseResultBean.data.set(position, articleType);
            }
          }
          return Observable.just(listBaseResultBean);
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<List<ArticleType>>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResultBean<List<ArticleType>> listBaseResultBean) {
          MyUtil.DLog(TAG, "getArticlesList: " + listBaseResultBean.status + " " + listBaseResultBean.message);
          if (BaseResultBean.getStatusValue(listBaseResultBean.status)) {
            onResponseListener.onSuccess(listBaseResultBean.data);
          } else {
            onResponseListener.onFailure(listBaseResultBean.status, listBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          MyUtil.DLog(TAG, "getArticlesList: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
        }
      });

  }

  //登录
  public static void qzqLogin(String account, String password, final OnResponseListener<QzqLoginBean> onResponseListener) {
    // The account and password are sent as given, with no encryptByKey step and no time or
    // signature.
    getHttpServicesV3()
      .qzqLogin(account, password)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<QzqLoginBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResultBean<QzqLoginBean> qzqLoginBeanBaseResultBean) {
          MyUtil.DLog(TAG, "qzqLogin: " + qzqLoginBeanBaseResultBean.status + " " + qzqLoginBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(qzqLoginBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(qzqLoginBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(qzqLoginBeanBaseResultBean.status, qzqLoginBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          MyUtil.DLog(TAG, "qzqLogin: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
        }
      });
  }

  //文章详情
  public static void getArticleDetail(int userId, String token, int articleId, final OnResponseListener<ArticleDetailBean> onResponseListener) {
    long time = System.currentTimeMillis();
    // Sorts the media on the io thread whenever data is present, regardless of status. Errors from
    // the sort reach onError.
    getHttpServicesV3().getArticleDetail(userId, time + "", getSignature(userId, time, token).trim(), articleId)
      .subscribeOn(Schedulers.io())
      .flatMap(new Function<BaseResultBean<ArticleDetailBean>, ObservableSource<BaseResultBean<ArticleDetailBean>>>() {
        @Override
        public ObservableSource<BaseResultBean<ArticleDetailBean>> apply(BaseResultBean<ArticleDetailBean> articleDetailBeanBaseResultBean) throws Exception {
          //将数据排序
          if (articleDetailBeanBaseResultBean.data != null) {
            // The media list is replaced with getMediaSort's result before the bean is handed to
            // the listener.
            articleDetailBeanBaseResultBean.data.media = MyUtil.getMediaSort(articleDetailBeanBaseResultBean.data.media);
          }
          return Observable.just(articleDetailBeanBaseResultBean);
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<ArticleDetailBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResultBean<ArticleDetailBean> articleDetailBeanBaseResultBean) {
          MyUtil.DLog(TAG, "getArticleDetail: " + articleDetailBeanBaseResultBean.status + " " + articleDetailBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(articleDetailBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(articleDetailBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(articleDetailBeanBaseResultBean.status, articleDetailBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          MyUtil.DLog(TAG, "getArticleDetail: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
        }
      });

  }

  //发表文章
  public static void issueArticlesFrame(final Context context, int adminId, String token, int uid, String title, int[] type, String content, int imageVideoFrame,
                                        final List<Media> fileList, final OnResponseListener<ArticleIssueResultBean> onResponseListener) {
    // content is wrapped once as a UTF-8 RequestBody without a media type and reused by both
    // branches below.
    final RequestBody contentRB = RequestBody.create(null, content);
    // imageVideoFrame 0 selects the text-only overload. Any other value, including a negative one,
    // first packs fileList into parts on the io scheduler and then posts them. Both branches use
    // the article client, with retries off and 20 second timeouts, and send token itself instead
    // of a time and signature.
    if (imageVideoFrame == 0) {
      issueArticlesObservable(getHttpServicesArticle().issueArticles(adminId, token, uid, title, type, contentRB), onResponseListener);
    } else {
      Observable
        .create(new ObservableOnSubscribe<List<MultipartBody.Part>>() {
          @Override
          public void subscribe(ObservableEmitter<List<MultipartBody.Part>> emitter) {
            try {
              // getImageVideoFramePost builds the list of parts from fileList. A missing file ends
              // in onError, which is reported as onFailure(404, "图片未找到").
              emitter.onNext(new ImageVideoUtils().getImageVideoFramePost(context, fileList));
            } catch (FileNotFoundException e) {
              emitter.onError(e);
            }
            emitter.onComplete();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<List<MultipartBody.Part>>() {
          @Override
          public void onSubscribe(Disposable d) {
            Log.e(TAG, "onSubscribe");
          }

          @Override
          public void onNext(List<MultipartBody.Part> part) {
            Log.e(TAG, "onNext:" + part);
            // The parts list from the emitter is posted together with the same contentRB and
            // fields as the text-only branch.
            issueArticlesObservable(getHttpServicesArticle().issueArticles(adminId, token, uid, title, type, contentRB, part), onResponseListener);
          }

          @Override
          public void onError(Throwable e) {
            Log.e(TAG, "onError=" + e.getMessage());
            //处理异常
            onResponseListener.onFailure(404, "图片未找到");
          }

          @Override
          public void onComplete() {
            Log.e(TAG, "onComplete()");
          }
        });
    }
  }

  /**
   * Shared subscriber for both article posting branches. Its onSubscribe and onComplete do
   * nothing, so only onNext and onError reach the listener.
   */
  public static void issueArticlesObservable(Observable<BaseResultBean<ArticleIssueResultBean>> observable, final OnResponseListener<ArticleIssueResultBean> onResponseListener) {
    observable
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<ArticleIssueResultBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResultBean<ArticleIssueResultBean> listBaseResultBean) {
          MyUtil.DLog(TAG, "issueArticles:" + listBaseResultBean.status + " " + listBaseResultBean.message);
          if (BaseResultBean.getStatusValue(listBaseResultBean.status)) {
            onResponseListener.onSuccess(listBaseResultBean.data);
          } else {
            onResponseListener.onFailure(listBaseResultBean.status, listBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          MyUtil.DLog(TAG, "issueArticles:" + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
        }
      });
  }

  //删除文章
  public static void deleteArticle(final int userId, String token, int articleId, final OnResponseListener<BaseResultBean> onResponseListener) {
    // Sends the token itself with no time or signature, as issueArticlesFrame does.
    getHttpServicesV3()
      .deleteArticle(userId, token, articleId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResultBean baseResultBean) {
          MyUtil.DLog(TAG, "qzqLogin: " + baseResultBean.status + " " + baseResultBean.message);
          if (BaseResultBean.getStatusValue(baseResultBean.status)) {
            onResponseListener.onSuccess(baseResultBean);
          } else {
            onResponseListener.onFailure(baseResultBean.status, baseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          MyUtil.DLog(TAG, "qzqLogin: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
        }
      });
  }

  // 检查版本更新
  public static void checkUpdate(String version, final OnResponseListener<UpdateBean> onResponseListener) {
    // Only the version string goes out, so no user id or token is needed.
    getHttpServicesV3().checkUpdate(version)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<BaseResultBean<UpdateBean>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResultBean<UpdateBean> updateBeanBaseResultBean) {
          MyUtil.DLog(TAG, "checkUpdate: " + updateBeanBaseResultBean.status + " " + updateBeanBaseResultBean.message);
          if (BaseResultBean.getStatusValue(updateBeanBaseResultBean.status)) {
            onResponseListener.onSuccess(updateBeanBaseResultBean.data);
          } else {
            onResponseListener.onFailure(updateBeanBaseResultBean.status, updateBeanBaseResultBean.message);
          }
        }

        @Override
        public void onError(Throwable e) {
          MyUtil.DLog(TAG, "checkUpdate: " + e);
          String message = analyseException((Exception) e);
          onResponseListener.onError(e, message);
        }

        @Override
        public void onComplete() {
        }
      });
  }

  //下载文件
  public static void downloadFile(final Context context, final String url, final String fileName, final String downEnvironment, final DownloadListener downloadListener) {
    // Each download builds its own client, so the DownLoadInterceptor holding this listener sits
    // in this call's chain only. Read and write timeouts are 20 seconds.
    DownLoadInterceptor interceptor = new DownLoadInterceptor(downloadListener);
    OkHttpClient client = new OkHttpClient.Builder()
      .writeTimeout(20, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .addInterceptor(interceptor)
      .build();
    // Retrofit will not build without a base URL, so HTTP_URL is set here, while the address
    // actually fetched is url.
    Retrofit retrofit = new Retrofit.Builder()
      .client(client)
      .baseUrl(HTTP_URL)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .build();
    HttpServices httpServices = retrofit.create(HttpServices.class);
    // The flatMap comes before observeOn, so the whole body is copied to storage on the io thread.
    // API level 29 and above writes through MediaStore, and lower levels write a File directly.
    httpServices.downloadFile(url)
      .subscribeOn(Schedulers.io())
      .flatMap(new Function<ResponseBody, ObservableSource<Uri>>() {
        @Override
        public ObservableSource<Uri> apply(ResponseBody responseBody) throws Exception {
          if (Build.VERSION.SDK_INT >= 29) {
            return saveFileAndroidQ(context, url, fileName, downEnvironment, responseBody);
          } else {
            return saveFileAndroid9(context, url, fileName, downEnvironment, responseBody);
          }
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<Uri>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Uri fileUri) {
          // Runs on the main thread with a MediaStore content Uri on API 29 and above, or a file
          // Uri below that.
          downloadListener.onComplete(fileUri);
        }

        @Override
        public void onError(Throwable e) {
          // Network failures, storage failures and exceptions from the save helpers all arrive
          // here untranslated, because analyseException is not applied.
          downloadListener.onError(e);
        }

        @Override
        public void onComplete() {
        }
      });
  }

  public static Observable<Uri> saveFileAndroidQ(final Context context, final String url, final String fileName, final String downEnvironment, final ResponseBody body) throws Exception {
    // The suffix is everything from the last "." of url, so a url ending in "/clip.mp4" gives
    // ".mp4". A url with no "." makes lastIndexOf return -1 and substring throw, which reaches
    // downloadListener.onError.
    String fileSuffix = url.substring(url.lastIndexOf("."));
    // An empty or null fileName is replaced by the current millisecond time. So "report" with
    // ".pdf" becomes "report.pdf", and no name at time 5000 becomes "5000.pdf".
    String newFileName = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + fileSuffix : fileName + fileSuffix;
    ContentValues values = new ContentValues();
    Uri uri = null;
    // downEnvironment must equal one of the four Environment directory constants handled here.
    // Each maps to its MediaStore collection, with RELATIVE_PATH set to that directory plus
    // "QZQ_OUTSIDE", for example Pictures/QZQ_OUTSIDE. Any other value leaves uri null.
    if (downEnvironment.equals(Environment.DIRECTORY_PICTURES)) {
      values.put(MediaStore.Images.Media.DISPLAY_NAME, newFileName);
      values.put(MediaStore.Images.Media.MIME_TYPE, FileUtil.getMIMEType(newFileName));
      values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
      values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "QZQ_OUTSIDE");
      uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    } else if (downEnvironment.equals(Environment.DIRECTORY_MOVIES)) {
      // The Audio.Media column constants name the shared MediaStore columns, so these keys are
      // valid for the video row inserted below.
      values.put(MediaStore.Audio.Media.MIME_TYPE, FileUtil.getMIMEType(newFileName));
      values.put(MediaStore.Audio.Media.DISPLAY_NAME, newFileName);
      values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
      values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "QZQ_OUTSIDE");
      uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    } else if (downEnvironment.equals(Environment.DIRECTORY_MUSIC)) {
      values.put(MediaStore.Audio.Media.MIME_TYPE, FileUtil.getMIMEType(newFileName));
      values.put(MediaStore.Audio.Media.DISPLAY_NAME, newFileName);
      values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "QZQ_OUTSIDE");
      if (Build.VERSION.SDK_INT >= 29) {
        values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
      }
      uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    } else if (downEnvironment.equals(Environment.DIRECTORY_DOWNLOADS)) {
      values.put(MediaStore.Downloads.MIME_TYPE, FileUtil.getMIMEType(newFileName));
      values.put(MediaStore.Downloads.DISPLAY_NAME, newFileName);
      values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "QZQ_OUTSIDE");
      values.put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis());
      uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    }
    // try-with-resources closes both streams even when copying throws. Bytes are copied in
    // 1024-byte chunks until read returns -1, and a null output stream skips the copy.
    try (BufferedInputStream bis = new BufferedInputStream(body.byteStream());
         OutputStream os = context.getContentResolver().openOutputStream(uri)) {
      if (os != null) {
        byte[] bytes = new byte[1024];
        body.contentLength();
        int length;
        while ((length = bis.read(bytes)) != -1) {
          os.write(bytes, 0, length);
        }
      }
      os.flush();
    }
    // Returns the MediaStore content Uri, not a file path.
    return Observable.just(uri);
  }


  public static Observable<Uri> saveFileAndroid9(final Context context, final String url, final String fileName, final String downEnvironment, final ResponseBody body) throws Exception {
    // The suffix and name follow saveFileAndroidQ, except that "QZQ_OUTSIDE" plus the separator is
    // prefixed. The name thus becomes a relative path one folder deep under the public directory
    // that FileUtil returns.
    String fileSuffix = url.substring(url.lastIndexOf("."));
    String newFileName = TextUtils.isEmpty(fileName) ? "QZQ_OUTSIDE" + File.separator + System.currentTimeMillis() + fileSuffix : "QZQ_OUTSIDE" + File.separator + fileName + fileSuffix;
    File file = new File(FileUtil.getPublicDiskFileDirAndroid9(downEnvironment), newFileName);
    // mkdirs creates the QZQ_OUTSIDE folder and any missing parents on first use, and its result
    // is not checked.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    // An existing file with the same name is reused. FileOutputStream below truncates it, so the
    // new download replaces the old content.
    if (!file.exists()) {
      file.createNewFile();
    }
    try (BufferedInputStream bis = new BufferedInputStream(body.byteStream());
         FileOutputStream fos = new FileOutputStream(file)) {
      byte[] bytes = new byte[1024];
      body.contentLength();
      int length;
      while ((length = bis.read(bytes)) != -1) {
        fos.write(bytes, 0, length);
      }
      fos.flush();
    }
    // Uri.fromFile gives a file Uri, unlike the content Uri returned on the API 29 path.
    return Observable.just(Uri.fromFile(file));
  }


  //下载apk
  public static void downloadApk(final Context context, final String url, final DownloadListener downloadListener) {
    // Uses the same per-call client setup as downloadFile, with the interceptor reporting to
    // downloadListener.
    DownLoadInterceptor interceptor = new DownLoadInterceptor(downloadListener);
    final OkHttpClient client = new OkHttpClient.Builder()
      .writeTimeout(20, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .addInterceptor(interceptor)
      .build();
    Retrofit retrofit = new Retrofit.Builder()
      .client(client)
      .baseUrl(HTTP_URL)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .build();
    HttpServices httpServices = retrofit.create(HttpServices.class);
    // map is enough here because saveApk returns the Uri directly. It runs on io because it comes
    // before observeOn.
    httpServices.downloadFile(url)
      .subscribeOn(Schedulers.io())
      .map(new Function<ResponseBody, Uri>() {
        @Override
        public Uri apply(ResponseBody responseBody) throws Exception {
          return saveApk(context, url, responseBody);
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<Uri>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Uri apkUri) {
          downloadListener.onComplete(apkUri);
        }

        @Override
        public void onError(Throwable e) {
          downloadListener.onError(e);
        }

        @Override
        public void onComplete() {

        }
      });
  }

  public static Uri saveApk(final Context context, final String url, final ResponseBody body) throws Exception {
    // MyUtil.getInstallApkFile fixes the target, so url does not choose the name. Each APK
    // download writes that same file, and FileOutputStream truncates it, replacing the previous
    // content.
    File mUpdateFile = MyUtil.getInstallApkFile(context);
    if (!mUpdateFile.exists()) {
      mUpdateFile.createNewFile();
    }
    //下载文件
    try (BufferedInputStream is = new BufferedInputStream(body.byteStream());
         FileOutputStream fileOutputStream = new FileOutputStream(mUpdateFile)) {
      byte[] buffer = new byte[1024];
      int len;
      body.contentLength();
      while ((len = is.read(buffer)) != -1) {
        fileOutputStream.write(buffer, 0, len);
      }
      fileOutputStream.flush();
    }
    // The file Uri points at that fixed install file and is handed to downloadListener.onComplete
    // on the main thread.
    return Uri.fromFile(mUpdateFile);
  }

  /**
   * Built per call from the current BASE_HTTP and BASE_URL, so it follows any later reassignment
   * of those fields.
   */
  public static String getPrivacyRule() {
      return BASE_HTTP + BASE_URL + "/army-privacy-policy.html";
  }
}
