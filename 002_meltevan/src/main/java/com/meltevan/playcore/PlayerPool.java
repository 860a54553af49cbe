/*
 * Creates a Player for a file path. The path's extension, lowercased, is looked up in a
 * PlayerTypeSupporter map to get a class name, which is instantiated by reflection and given the
 * extension. getPlayer uses PLAYERTYPE and getPlayerDb uses PLAYERTYPE2; otherwise the two paths
 * are the same. Null is returned when the extension has no mapping or the class cannot be loaded
 * or created.
 */
package com.meltevan.playcore;

import com.evnetix.utils.StringUtil;
import com.evnetix.utils.Tool;

import java.io.File;

/**
 * 播放器创建工厂
 */
public class PlayerPool {

    private static String  getPlayerName(String ext){
         return  PlayerTypeSupporter.PLAYERTYPE.get(ext);
    }
    public static Player getPlayer(String path){
        String ext = StringUtil.getExt(path);
        // Lowercasing makes "MP4" and "mp4" find the same key, so map keys need to be lowercase to
        // match.
        ext = ext.toLowerCase();
        return createPlayer(ext);
    }
    private static Player createPlayer(String ext){
        Tool.log("createPlayer  ext:" + ext);
        String playerClassName = getPlayerName(ext);
        Player p =null;
        if (playerClassName==null) {
            return p;
        }
        try {
            // The class needs an accessible no-argument constructor; otherwise the exception is
            // caught and null is returned.
            p = (Player)Class.forName(playerClassName).newInstance();
            p.setExt(ext);
            Tool.log("创建成功，返回播放器:" + playerClassName);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Tool.log("找不到该类:" + playerClassName);
            Tool.log("分隔符:" + File.separator);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return p;
    }

    private static String  getPlayerNameDb(String ext){
        return  PlayerTypeSupporter.PLAYERTYPE2.get(ext);
    }
    public static Player getPlayerDb(String path){
        String ext = StringUtil.getExt(path);
        ext = ext.toLowerCase();
        return createPlayerDb(ext);
    }
    private static Player createPlayerDb(String ext){
        Tool.log("createPlayer  ext:" + ext);
        String playerClassName = getPlayerNameDb(ext);
        Player p =null;
        if (playerClassName==null) {
            return p;
        }
        try {
            // Same reflective creation as createPlayer, only with the class name taken from
            // PLAYERTYPE2.
            p =(Player)Class.forName(playerClassName).newInstance();
            p.setExt(ext);
            Tool.log("创建成功，返回播放器:" + playerClassName);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Tool.log("找不到该类:" + playerClassName);
            Tool.log("分隔符:" + File.separator);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return p;
    }
}
