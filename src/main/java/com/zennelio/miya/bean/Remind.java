/*
 * Keeps four nullable Integer counters and turns changes to them into Android broadcasts. setValue
 * and getValue reach a counter by field name through reflection, so the key must exactly match
 * diary, sign, chat or treasure, or the call silently does nothing or returns null. clearParam
 * sets one counter to null. It then broadcasts, stops, or reruns afterLoad and reports the read to
 * the server.
 */
package com.zennelio.miya.bean;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.lang.reflect.Field;
import java.util.Map;

public class Remind {
    private Integer diary;
    private Integer sign;
    /**
     * Starts at 0, while the other counters start null.
     */
    private Integer chat = 0;
    private Integer treasure;


    public synchronized void setChat(int chat) {
        this.chat = chat;
    }

    public synchronized void setTreasure(int treasure) {
        this.treasure = treasure;
    }

    public Integer getSign() {
        return sign;
    }
    public Integer getTreasure() {
        return treasure;
    }

    public void setValue(Context context,String key, Integer value) {
        try {
            Field field = Remind.class.getDeclaredField(key);
            field.setAccessible(true);
            field.set(this, value);
            // Runs only after a successful set; any failure, such as an unknown key, is swallowed
            // and sends no broadcast.
            context.sendBroadcast(new Intent("remind"));
        } catch (Exception e) {
        }
    }

    public void afterLoad(Context context) {
        // A null diary sends nothing, so clearing diary in clearParam suppresses this broadcast.
        if (this.diary != null) {
            Intent intent = new Intent("atmestateok");
            intent.putExtra("diary", this.diary);
            context.sendBroadcast(intent);
            Log.i("加载妈妈圈提醒图片----》",this.diary+"*****发广播******");
        }
    }

    public Integer getValue(String key) {
        Integer result = null;
        try {
            Field field = Remind.class.getDeclaredField(key);
            field.setAccessible(true);
            // The cast holds for every declared field because all four are Integer; an unknown key
            // leaves result null.
            result = (Integer) field.get(this);
        } catch (Exception e) {
        }

        return result;
    }

    public Integer getDiary() {
        return diary;
    }

    public void clearParam(final ApplicationUtil util, final String param) {
        try {
            Field field = getClass().getDeclaredField(param);
            field.setAccessible(true);
            field.set(this, null);
        } catch (Exception e) {
        }

        // sign only rebroadcasts, and chat stops after clearing. Any other name, known or not,
        // goes on to the server call.
        if ("sign".equals(param)) {
            util.sendBroadcast(new Intent("remind"));
        } else if (!"chat".equals(param)) {
            afterLoad(util);
            HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/remindread.htm",
                    new HttpUtil.RequestCallback(util, false) {

                        @Override
                        protected boolean processResult(String result) throws Exception {
                            // Success and failure both broadcast "remind", so listeners refresh
                            // either way.
                            util.sendBroadcast(new Intent("remind"));
                            return true;
                        }

                        @Override
                        protected void processFailed(boolean netError) {
                            util.sendBroadcast(new Intent("remind"));
                        }

                        @Override
                        protected void initParams(Map<String, Object> params) {
                            params.put("miyaid", util.getConfig().getUsername());
                            params.put("type", param);
                        }
                    }, true);
        }
    }

    public void copy(Remind from) {
        // Writes this object's chat into the argument, not the reverse; the other counters are
        // untouched.
        from.chat = this.chat;
    }
}
