/*
 * Stores a record in Realm keyed by code, keeping a remark and a list of image strings flattened
 * into one JSON string column. The constructor converts the list with Gson and getImgs parses it
 * back, both using the same ArrayList<String> TypeToken. Public accessors delegate to the
 * realmGet$/realmSet$ methods, which a managed Realm proxy overrides to read and write the stored
 * columns.
 */
package com.pingan.order.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_pingan_order_entity_RestoreOrderRealmProxyInterface;

import java.util.ArrayList;

public class RestoreOrder extends RealmObject implements com_pingan_order_entity_RestoreOrderRealmProxyInterface {
    private String remark;
    @PrimaryKey
    private String code;

    public RestoreOrder(String code, ArrayList<String> imgs, String remark) {
        this.code = code;
        this.remark = remark;

        Gson gson=new Gson();
        String imgJson=gson.toJson(imgs,new TypeToken<ArrayList<String>>(){}.getType());
        this.imgListJson=imgJson;
    }
    public RestoreOrder() {
    }

    /**
     * Returns null when no JSON is stored; otherwise it parses a new list on every call, so
     * changes to that list are not saved unless written back through setImgListJson.
     */
    public ArrayList<String> getImgs() {
        ArrayList<String> imgList=null;
        if(getImgListJson()!=null){
            Gson gson=new Gson();
            imgList=gson.fromJson(getImgListJson(),new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return imgList;
    }

    public String getCode() {
        return realmGet$code();
    }

    public void setCode(String code) {
        realmSet$code(code);
    }

    public String getImgListJson() {
        return realmGet$imgListJson();
    }

    public void setImgListJson(String imgListJson) {
        realmSet$imgListJson(imgListJson);
    }

    private String imgListJson;
    public String getRemark() {
        return realmGet$remark();
    }

    public void setRemark(String remark) {
        realmSet$remark(remark);
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$imgListJson() {
        return imgListJson;
    }

    @Override
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$imgListJson(String imgListJson) {
        this.imgListJson = imgListJson;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }
}
