package com.c.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.c.d.FaceDataResult;
import com.c.d.FacePictureBean;
import com.c.d.MaterialRecord;
import com.c.d.FacePictureReport;
import com.c.d.PeerVo;
import com.c.d.FaceDataPage;
import com.c.d.ImageUploadResult;
import com.c.facedb.FaceDbManager;
import com.meltevan.preference.PreferenceStore;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.BoardPower;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class FaceUploader {
    private static FaceUploader instance;
    private static OkHttpClient client;
    private static FaceDbManager faceDb = FaceDbManager.getInstance();
    private static int offset = 0;
    private static int pageSize = 5;
    private static String serverUrl = "http://203.0.113.10:18081";
    private static String materialServer = "http://203.0.113.20:18093";
    private static String pictureServer = "http://203.0.113.20:12345";


    private FaceUploader() {
    }


    private static ArrayList<MaterialRecord> sortAndDedupe(List<MaterialRecord> materialRecords) {
        Set<MaterialRecord> set = new TreeSet<MaterialRecord>(new Comparator<MaterialRecord>() {
            @Override
            public int compare(MaterialRecord o1, MaterialRecord o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        set.addAll(materialRecords);

        return new ArrayList<MaterialRecord>(set);
    }

    public static void init(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10000L, TimeUnit.SECONDS);
        builder.readTimeout(10000L, TimeUnit.SECONDS);
        builder.writeTimeout(10000L, TimeUnit.SECONDS);

        client = builder.build();

        faceDb.init(context);

        String ip = PreferenceStore.getValue(context, "ai_server");
        String port = PreferenceStore.getValue(context, "ai_port");
        if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)){
            serverUrl = "http://" + ip + ":" + port;
        }
        // The material server and where it serves the pictures, when stored ("http://host:port").
        String material = PreferenceStore.getValue(context, "material_server");
        if (!TextUtils.isEmpty(material)) {
            materialServer = material;
        }
        String picture = PreferenceStore.getValue(context, "picture_server");
        if (!TextUtils.isEmpty(picture)) {
            pictureServer = picture;
        }
    }

    /**
     * 删除单个文件
     */
    public static void deleteFile(File file) {
        if (file.exists()) {//判断文件是否存在
            if (file.delete()) {//判断是否删除成功
                Log.d("FaceUpload", "deleteFile: ---------------删除图片成功！-------");
            }
        } else {
            Log.d("FaceUpload", "deleteFile: --------------文件不存在！-------");
        }
    }

    /**
     * 上传图片
     */
    public static void uploadImage(File file) {
        Log.d("FaceUpload", "uplodImage: ------------开始上传图片--------------");
        // 文件数据体封装
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);// 设置类型
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        builder.addFormDataPart("path","face/recognition/");
        builder.addFormDataPart("size",String.valueOf(file.length()));
        // body构建完成
        MultipartBody body = builder.build();
        // 发送请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(materialServer + "/material/upload");
        requestBuilder.post(body);
        final Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.d("FaceUpload", "onResponse: -------上传图片------" + data);
                ImageUploadResult result= new Gson().fromJson(data, ImageUploadResult.class);
               if (result.getTotal() == 200){
                   FacePictureBean bean = new FacePictureBean();
                   bean.setPhotographTime(System.currentTimeMillis());
                   bean.setPicPath(pictureServer + "/face/recognition/" + file.getName());
                   long id = faceDb.getDaoSession().getFacePictureBeanDao().insert(bean);
                   Log.d("FaceUpload", "onResponse: ---------------图片插入数据库成功，id为：" + id);
                   String mtlNames = PreferenceStore.getValue(AppContext.getInstance(),"mltNames");
                   String[] mtls = mtlNames == null ? new String[0] : mtlNames.split(",");
                   for (int i = 0; i < mtls.length; i++) {
                       Log.d("FaceUpload", "onResponse: -------------------获取到的素材" + mtls[i]);
                       String name = mtls[i].substring(mtls[i].lastIndexOf("/") + 1);
                       String path = mtls[i];
                       Log.d("FaceUpload", "onResponse: -------------------获取到的素材名称" + name);
                       Log.d("FaceUpload", "onResponse: -------------------获取到的素材路径" + path);
                       long materialId = faceDb.getDaoSession().getMtlModelDao().insert(new MaterialRecord(id, name, path));
                       Log.d("FaceUpload", "onResponse: ---------------插入素材信息到数据库成功，id为：" + materialId);
                   }
                   deleteFile(file);
               }
            }
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("FaceUpload", "onFailure: -------上传图片------连接失败！");
            }
        });
    }

    private static FaceDataPage buildUploadData() {
        FaceDataPage page = new FaceDataPage();
        List<FacePictureBean> pictures = faceDb.getDaoSession().getFacePictureBeanDao().queryRaw("limit "+ offset + "," + pageSize);
        List<FacePictureReport> reports = new ArrayList();
        if (pictures != null && pictures.size() > 0) {
            for (int i = 0; i < pictures.size(); i++) {
                Log.d("FaceUpload", "getFaceInfoModel: -----------查找的图片id----" + pictures.get(i).getId());
                List<MaterialRecord> records = faceDb.getDaoSession().getMtlModelDao().queryRaw("where id = " + pictures.get(i).getId());
                if (records != null || records.size() > 0) {
                    // 设置image列表
                    List<MaterialRecord> images = new ArrayList<>();
                    for (int j = 0; j < records.size(); j++) {
                        String materialName = records.get(j).getName();
                        Log.i("FaceUpload", "++++++++++++素材名：" + materialName);
                        if (!"clock".equals(materialName.substring(materialName.indexOf(".") + 1)) &&
                                !"weather".equals(materialName.substring(materialName.indexOf(".") + 1))) {
                            images.add(records.get(j));
                        }
                    }
                    FacePictureReport report = new FacePictureReport();
                    ArrayList<MaterialRecord> list = sortAndDedupe(images);
                    report.setItems(list);
                    report.setTime(pictures.get(i).getPhotographTime());
                    report.setLabel(pictures.get(i).getPicPath());
                    report.setTotal(pictures.get(i).getId());
                    reports.add(report);
                }
                page.setTime(System.currentTimeMillis());
                page.setText(PreferenceStore.getValue(BoardPower.mContext, "groupId"));
                page.setName(PreferenceStore.getValue(BoardPower.mContext, "groupName"));
                PeerVo deviceInfo = new PeerVo();
                String address = PreferenceStore.getValue(AppContext.getInstance(), "installation_address");
                String id = PreferenceStore.getValue(AppContext.getInstance(), "niis_ID");
                String name = PreferenceStore.getValue(AppContext.getInstance(), "niis_name");
                String phoneNo = PreferenceStore.getValue(AppContext.getInstance(), "ownerphoneno");
                String contacts = PreferenceStore.getValue(AppContext.getInstance(), "oinfo");
                deviceInfo.setAddress(address);
                deviceInfo.setId(id);
                deviceInfo.setName(name);
                deviceInfo.setPhone(phoneNo);
                deviceInfo.setUserName(contacts);
                page.setPeer(deviceInfo);
                page.setList(reports);
            }
        }
        // No pictures left: nothing to upload, which also ends uploadFaceData's pages.
        return reports.isEmpty() ? null : page;
    }

    public static FaceUploader getInstance() {
        if (instance == null) {
            instance = new FaceUploader();
        }

        return instance;
    }


    public static void uploadFaceData() {
        Log.i("UploadManager", "------face data upload-------");
        FaceDataPage  page = buildUploadData();
        if (page != null) {
            String json = new Gson().toJson(page);
            Log.d("FaceUpload", "uploadFaceData: -----------------上传的数据json=" + json);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(serverUrl + "/face/roughs");
            requestBuilder.post(body);
            final Request request = requestBuilder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String data = response.body().string();
                    Log.d("FaceUpload", "onResponse: 上传数据-------------" + data);
                    FaceDataResult result = new Gson().fromJson(data,FaceDataResult.class);
                    if (result.getCount() == 0){
                        Log.d("FaceUpload", "onResponse: 上传数据成功-------------");
                        // 已上传的记录位于表头，删除后下一页仍从表头读取
                        String tableName = faceDb.getDaoSession().getFacePictureBeanDao().getTablename();
                        String sql = "delete from " + tableName + " where id in(select id from " + faceDb.getDaoSession().getFacePictureBeanDao().getTablename() + " limit 0," + pageSize + ")";
                        Log.d("FaceUpload", "onResponse: 删除图片数据库数据语句--------------sql=" + sql);
                        faceDb.getDaoSession().getFacePictureBeanDao().getDatabase().execSQL(sql);
                        uploadFaceData();
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("FaceUpload", "onFailure: -----上传数据--------连接失败！");
                }
            });
        } else {
            Log.d("FaceUpload", "uploadFaceData: 上传的数据为空不上传-------------");
        }
    }


}
