/*
 * Checks the access token once a minute while the service is alive. onCreate starts a 60-second
 * countdown whose onFinish restarts it and calls the checktoken endpoint with
 * CoreData.ACCESS_TOKEN. If the reply's status equals CoreData.TOKEN_EXPIRE_CODE, a Bundle keyed
 * "rxKey_token_expire" is posted on MainBus for subscribers to react to. onDestroy cancels the
 * countdown, which stops the cycle. onBind returns null, so the service can only be started, not
 * bound.
 */
package com.dordetia.myflight.Member;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.CheckTokenObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenExpireSerivece extends Service {
    private TokenExpireTimer tokenExpireTimer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tokenExpireTimer!=null) {
            tokenExpireTimer.cancel();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 60*1000 gives 60000 ms in total, with a tick every 1000 ms. onTick is empty, so only
        // onFinish matters: the first check comes 60 s after creation and none runs at start.
        tokenExpireTimer = new TokenExpireTimer(60*1000,1000);
        tokenExpireTimer.start();
    }

    class TokenExpireTimer extends CountDownTimer {


        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 毫秒
         *                          <p>
         *                          例如 countDownInterval=1000 表示每1000ms 调用一次onTick()
         */
        public TokenExpireTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // tokenExpireTimer is this same instance, so cancel and start reset the countdown
            // before the request is sent. The next cycle's timing does not wait on the network.
            tokenExpireTimer.cancel();
            tokenExpireTimer.start();
            CheckToken();
        }
    }

    
    private void CheckToken(){
        String url = Environment.DOMAIN_API_MEMBER()+"HkiaScheduled/checktoken";
        ApiClient.getClient()
                .create(ApiInterface.class) //创建代理对象
                .GET_Check_Token(url,CoreData.ACCESS_TOKEN)
                .enqueue(new Callback<CheckTokenObject>() {
                    @Override
                    public void onResponse(Call<CheckTokenObject> call, Response<CheckTokenObject> response) {
                        if(response!= null && response.body()!=null) {
                            if (response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE){
                                Bundle bundle = new Bundle();
                                // Subscribers tell this event apart by the value under "key".
                                bundle.putString("key", "rxKey_token_expire");
                                MainBus.getInstance().post(bundle);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<CheckTokenObject> call, Throwable t) {

                    }
                });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
