/*
 * Holds one movie's details with its playable child items and an advertisement, and fromJson fills
 * part of them from a JSON string. fromJson does not read score, comment, content, is_vip, thumb,
 * is_collection, up_time, actor_list or ad01, nor a child's icon, so these keep their Java
 * defaults.
 */
package com.ixrovel.tv.video.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieDataEntity implements Serializable {
    public int id;
    public int score;
    public int comment;
    public String title;
    public String info;
    public String content;
    public boolean is_vip;
    public int user_is_vip;
    public String thumb;
    public String infos;
    public String cat_name;
    public String city_name;
    public String age_name;
    public String item_type;
    public String is_collection;

    public String up_time;


    public List<ChildListBean> child_list;
    public List<?> actor_list;
    public Ad01Bean ad01;

    public static class Ad01Bean implements Serializable {

        public String id;
        public String title;
        public String content;
        public String thumb;
        public String action_type;
        public String url;
    }

    public static class ChildListBean implements Serializable {
        public int vid; //整形
        public int item_player;
        public int index;
        public String type; // string integer
        public String url;
        public int icon;
        public int free_time;
    }

    /**
     * Parses all-or-nothing: an invalid string, a missing key or a value of the wrong type makes a
     * get call throw, and the method then returns null rather than a partly filled entity.
     */
    public static MovieDataEntity fromJson(String jsonStr) {
        MovieDataEntity entity = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new MovieDataEntity();
            entity.id = json.getInt("id");
            entity.title = json.getString("title");
            entity.info = json.getString("info");
            entity.user_is_vip = json.getInt("user_is_vip");
            entity.infos = json.getString("infos");
            entity.cat_name = json.getString("cat_name");
            entity.city_name = json.getString("city_name");
            entity.age_name = json.getString("age_name");
            entity.user_is_vip = json.getInt("user_is_vip");
            entity.item_type = json.getString("item_type");

            // Created before the loop, so an empty child_list array yields an empty list, not
            // null.
            entity.child_list = new ArrayList<>();

            JSONArray datalist = json.getJSONArray("child_list");
            for (int i = 0; i < datalist.length(); i++) {
                ChildListBean child = new ChildListBean();
                JSONObject childJson = datalist.getJSONObject(i);
                child.vid = childJson.getInt("vid");
                child.item_player = childJson.getInt("item_player");
                child.index = childJson.getInt("index");
                child.free_time = childJson.getInt("free_time");
                // type may arrive as a string or an integer: "hd" stays "hd", 2 becomes "2", and
                // any other value type leaves type null.
                Object type = childJson.get("type");
                if (type instanceof String) {
                    child.type = (String) type;
                } else if (type instanceof Integer) {
                    child.type = "" + type;
                }
                child.url = childJson.getString("url");
                entity.child_list.add(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return entity;
    }
}
