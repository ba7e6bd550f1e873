package com.mivonia.base.remoteDao;

import android.content.Context;

import com.mivonia.base.base.Log;
import com.mivonia.base.bean.FileOperation;
import com.mivonia.base.bean.ParameterSql;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.HttpClientUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 常用通用函数处理类
 */
public abstract class BaseCommDao extends BaseDao {

    public BaseCommDao(Context context) {
        super(context);
    }

    /**
     * 根据sql语句获取数据列表
     *
     * @param psql SQL参数
     * @return ResultDesc
     */
    public ResultDesc commQuery(ParameterSql psql) {
        return commQuery(serv_url, psql);
    }

    /**
     * 根据sql语句获取数据列表
     *
     * @param url  服务器地址
     * @param psql SQL参数
     * @return ResultDesc
     */
    public ResultDesc commQuery(String url, ParameterSql psql) {
        ResultDesc result = getRemoteData(url, "common.queryBySql", psql);
        if (result.isSuccess()) {
            String json = gson.toJson(result.getData());
            try {
                JSONObject o = new JSONObject(json);
                String rows = o.getString("rows");
                //取得总页数，总条数等信息，没有就会报错
                int total = o.getInt("total");//总条数
                int totalPage = o.getInt("totalPage");//总页数
                result.setTotal(total);
                result.setTotalPage(totalPage);
                result.setRows(rows);
            } catch (JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setData(e);
                result.setDesc(exceptionDesc(e));
                Log.i("comm", "数据解析错误" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 登陆函数
     *
     * @param psql SQL参数
     * @return 返回值:成功时rows为返回的第一行数据
     */
    public ResultDesc commLogin(ParameterSql psql) {
        return commLogin(serv_url, psql);
    }

    /**
     * 登陆函数
     *
     * @param url  服务器地址
     * @param psql SQL参数
     * @return 返回值:成功时rows为返回的第一行数据
     */
    public ResultDesc commLogin(String url, ParameterSql psql) {
        ResultDesc result = getRemoteData(url, "app.login", psql);
        if (result.isSuccess()) {
            //登陆成功后保存sessionid
            application.saveLoginSessionID(result.getSessionid());
            String json = gson.toJson(result.getData());
            try {
                JSONObject o = new JSONObject(json);
                JSONArray rows = o.getJSONArray("rows");
                result.setRows(rows.getJSONObject(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setData(e);
                result.setDesc(exceptionDesc(e));
                Log.i("comm", "数据解析错误" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 执行SQL语句,公用函数
     *
     * @param psql SQL参数
     * @return ResultDesc
     */
    public ResultDesc commExecute(ParameterSql psql) {
        List<ParameterSql> list = new ArrayList<ParameterSql>();
        list.add(psql);
        return commExecute(list);
    }

    /**
     * 执行SQL语句,公用函数，可以传入多条sql语句
     *
     * @param list SQL参数列表
     * @return ResultDesc
     */
    public ResultDesc commExecute(List<ParameterSql> list) {
        return commExecute(serv_url, list);
    }

    /**
     * 执行SQL语句,公用函数
     *
     * @param url  服务器地址
     * @param psql SQL参数
     * @return ResultDesc
     */
    public ResultDesc commExecute(String url, ParameterSql psql) {
        List<ParameterSql> list = new ArrayList<ParameterSql>();
        list.add(psql);
        return commExecute(url, list);
    }

    /**
     * 执行SQL语句,公用函数，可以传入多条sql语句
     *
     * @param url  服务器地址
     * @param list SQL参数列表
     * @return ResultDesc
     */
    public ResultDesc commExecute(String url, List<ParameterSql> list) {
        return getRemoteData(url, "common.cud", list);
    }

    /**
     * 执行过程
     *
     * @param psql SQL参数
     * @return 如果成功，则里面有返回的参数列表
     */
    public ResultDesc commCall(ParameterSql psql) {
        return commCall(serv_url, psql);
    }

    /**
     * 执行过程
     *
     * @param url  服务器地址
     * @param psql SQL参数
     * @return 如果成功，则里面有返回的参数列表
     */
    public ResultDesc commCall(String url, ParameterSql psql) {
        ResultDesc result = getRemoteData(url, "common.callproc", psql);
        if (result.isSuccess()) {
            String json = gson.toJson(result.getData());
            try {
                JSONObject o = new JSONObject(json);
                String rows = o.getJSONArray("rows").toString();
                result.setRows(rows);
            } catch (JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setData(e);
                result.setDesc(exceptionDesc(e));
                Log.i("comm", "数据解析错误" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 上传文件的公共函数
     *
     * @param fo       文件处理对象
     * @param listener 进度监听
     * @return ResultDesc
     */
    public ResultDesc uploadFile(FileOperation fo, HttpClientUtil.ProgressListener listener) {
        return uploadFile(serv_url, fo, listener);
    }

    /**
     * 上传文件的公共函数
     *
     * @param url      服务器地址
     * @param fo       文件处理对象
     * @param listener 进度监听
     * @return ResultDesc
     */
    public ResultDesc uploadFile(String url, FileOperation fo, HttpClientUtil.ProgressListener listener) {
        Map<String, Object> files = new HashMap<String, Object>();
        //上传的文件参数
        File file = new File(fo.getLocalFilePath());
        files.put("file", file);
        return getRemoteData(url, "upload.file", fo, files, listener);
    }

    /**
     * 取得文件下载路径
     *
     * @param fo 文件处理对象
     * @return String
     */
    public String getFileDownloadURL(FileOperation fo) {
        return getFileDownloadURL(serv_url, fo);
    }

    /**
     * 取得文件下载路径
     *
     * @param url 服务器地址
     * @param fo  文件处理对象
     * @return String
     */
    public String getFileDownloadURL(String url, FileOperation fo) {
        return super.getRequestURL(url, "download.file", fo, null);
    }
}
