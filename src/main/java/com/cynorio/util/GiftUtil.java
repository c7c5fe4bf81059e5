package com.cynorio.util;

import android.graphics.drawable.Drawable;

import com.cynorio.event.AllGiftEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.NewSiBoDaoJu;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;

import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 礼物目录与当前选中的礼物。
 * 礼物目录即 SVGA 道具列表（stickers/list，type "2"）；选中礼物时，礼物格子把礼物、
 * 图片及其在窗口中的位置和大小写到这里的静态字段，再回调发送礼物的页面。
 */
public class GiftUtil {

    /** 礼物目录，加载前为 null */
    public static List<DaojuBean> giftsLists;

    /** 当前选中的礼物 */
    public static DaojuBean bean;
    /** 当前礼物是否免费（免费礼物不查、不扣海贝） */
    public static boolean giftisFree;
    /** 送礼动画播放中时不接受新的选择 */
    public static boolean isStartAnimation;
    /** 选中礼物的图片、在窗口中的位置 {x, y} 和大小 {宽, 高}，送礼动画从这里起飞 */
    public static Drawable giftDrawable;
    public static int[] giftLocation;
    public static int[] giftImgScale;

    /**
     * Loads the gift catalogue. On success giftsLists is replaced, DaojuUtils gets the list as its
     * SVGA list, the SVGA files are downloaded and an AllGiftEvent is posted; a failure leaves the
     * catalogue as it was.
     */
    public static void getAllGift() {
        try {
            JSONObject body = new JSONObject();
            body.put("version", "0");
            body.put("type", DaoJuState.SVGA.getValue());
            CihiVolleyUtil.doPost("https://b.stickerhost.example/appmobile/stickers/list/" + Api.getInstance().getUserName(),
                    body, new GsonRequestCallback<NewSiBoDaoJu>(NewSiBoDaoJu.class, 200) {
                        @Override
                        public void onSuccess(NewSiBoDaoJu obj) {
                            super.onSuccess(obj);
                            if (obj == null || obj.getData() == null) {
                                return;
                            }
                            giftsLists = obj.getData();
                            DaojuUtils.getInstance().setDaojuSvga(giftsLists);
                            DaojuUtils.getInstance().downLoadDaoju(DaoJuState.SVGA, null);
                            EventBus.getDefault().post(new AllGiftEvent());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The catalogue's gift with this giftid, or null when it is unknown or not loaded.
     */
    public static DaojuBean getGiftById(String giftId) {
        if (giftsLists == null || giftId == null) {
            return null;
        }
        for (DaojuBean gift : giftsLists) {
            if (giftId.equals(gift.getGiftid())) {
                return gift;
            }
        }
        return null;
    }
}
