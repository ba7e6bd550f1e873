/*
 * Downloads language rows from the server page by page and replaces the local language table with
 * them, and uploads string keys. executeMethod makes one remote call and copies rows, total and
 * totalPage out of the response JSON into the ResultDesc. pagingDownload repeats that call for
 * each page and stores the parsed rows as the result's data. Both download methods clear the local
 * table only after a successful download with a positive total, so a failed or empty download
 * leaves the existing rows in place.
 */
package com.mivonia.base.language;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.mivonia.base.base.Log;
import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.bean.ParameterSql;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.SQLFactory;
import com.mivonia.base.remoteDao.BaseCommDao;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 加载语言数据
 */
public class LanguageDao extends BaseCommDao {

    private LanguageDb languageDb;
    private String tag = "language";

    public LanguageDao(Context context) {
        super(context);
        languageDb = new LanguageDb(context);
    }

    public ResultDesc downloadLanguage() {
        ParameterSql parameterSql = new ParameterSql();
        Log.i(tag, "开始下载语言数据");
        long time = System.currentTimeMillis();
        ResultDesc r = pagingDownload(parameterSql);
        if (r.isSuccess()) {
            Log.i(tag, "语言下载成功, 总记录: " + r.getTotal());
            if (r.getTotal() > 0) {
                // The cast holds because pagingDownload always sets the data to its ArrayList of
                // MyLanguage, even when a page failed.
                List<MyLanguage> list = (List<MyLanguage>) r.getData();
                // Deleting just before inserting replaces the whole table instead of merging into
                // it.
                languageDb.deleteAll();
                Log.i(tag, "开始插入本地库");
                languageDb.insert(list);
                Log.i(tag, "本地库保存成功, 总用时: " + (System.currentTimeMillis() - time));
            } else {
                Log.w(tag, "没有语言记录, 查看后台语言下载SQL配置");
            }
        } else {
            Log.i(tag, "下载失败: " + r.getDesc());
        }
        return r;
    }

    /**
     * Adds one operation per key, setting strid to the key and GROUPNAME to "*", against the
     * configured language table. All the operations are sent in a single commExecute call. An
     * empty list still calls commExecute.
     */
    public ResultDesc uploadLanguage(List<String> list) {
        ParameterSql parameterSql = new ParameterSql();
        parameterSql.setTablename(config.getLanguageConfig().getTabName());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            parameterSql.addAdd(new SQLFactory.Operation().addField("strid", key).addField("GROUPNAME", "*").build());
        }
        return commExecute(parameterSql);
    }

    /**
     * Stores each key in the column named by lan and sets neither strid nor group, so lan must be
     * a column of the language table.
     */
    public ResultDesc uploadLanguage(List<String> list, String lan) {
        ParameterSql parameterSql = new ParameterSql();
        parameterSql.setTablename(config.getLanguageConfig().getTabName());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            parameterSql.addAdd(new SQLFactory.Operation().addField(lan, key).build());
        }
        return commExecute(parameterSql);
    }

    /**
     * Fetches the first page, then pages 2 to totalPage. For example, totalPage 3 sends pageNum 2
     * and then 3. A failed later page stops the download, and the returned rd is that failed
     * page's result; otherwise it is the last page's result, so its total comes from that page.
     */
    private ResultDesc pagingDownload(ParameterSql parameterSql) {
        ResultDesc rd = executeMethod(parameterSql);
        List<MyLanguage> list = new ArrayList<>();
        if (rd.isSuccess()) {
            list.addAll(gson.fromJson(rd.getRows(), new TypeToken<List<MyLanguage>>() {
            }.getType()));
            if (rd.getTotalPage() > 1) {
                for (int p = 1; p < rd.getTotalPage(); p++) {
                    // This changes the caller's ParameterSql, so afterwards it holds the last page
                    // number requested.
                    parameterSql.setPageNum(p + 1);
                    rd = executeMethod(parameterSql);
                    if (rd.isSuccess()) {
                        list.addAll(gson.fromJson(rd.getRows(), new TypeToken<List<MyLanguage>>() {
                        }.getType()));
                    } else {
                        // 缺一页的列表不完整, 返回这一页的失败
                        break;
                    }
                }
            }
        }
        // The data is replaced with the gathered list even when a page failed, so callers get a
        // list that may be partial, never the raw response.
        rd.setData(list);
        return rd;
    }

    @Override
    public String resultDesc(String code) {
        return null;
    }

    public ResultDesc executeMethod(ParameterSql parameterSql) {
        // On success, the response data is serialized back to JSON with Gson so that its fields
        // can be read by name.
        ResultDesc rd = getRemoteData(serv_url, "get.langdata", parameterSql);
        if (rd.isSuccess()) {
            String result = gson.toJson(rd.getData());
            try {
                JSONObject json = new JSONObject(result);
                // Example: {"rows":…,"total":250,"totalPage":3} sets total to 250 and totalPage to
                // 3, and rows is kept as text for pagingDownload to parse.
                String rows = json.getString("rows");
                int total = json.getInt("total");
                int totalPage = json.getInt("totalPage");
                rd.setTotal(total);
                rd.setTotalPage(totalPage);
                rd.setRows(rows);
            } catch (JSONException e) {
                e.printStackTrace();
                rd.setSuccess(false);
                rd.setData(e);
                rd.setDesc(exceptionDesc(e));
                Log.i("comm", "数据解析错误" + e.getMessage());
            }
        }
        return rd;
    }

    /**
     * Unlike the no-argument form, this one sends the configured select SQL and runs on a new
     * thread. The handler gets 1 after any successful download, even one with no rows, and 0 on
     * failure.
     */
    public void downloadLanguage(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                ParameterSql parameterSql = new ParameterSql();
                parameterSql.setSql(SQLFactory.buildSql(config.getLanguageConfig().getSelectSql(), null));
                ResultDesc r = pagingDownload(parameterSql);
                if (r.isSuccess()) {
                    Log.i(tag, "语言下载成功总记录: " + r.getTotal());
                    if (r.getTotal() > 0) {
                        List<MyLanguage> list = (List<MyLanguage>) r.getData();
                        languageDb.deleteAll();
                        Log.i(tag, "开始插入本地库");
                        long time = System.currentTimeMillis();
                        languageDb.insert(list);
                        Log.i(tag, "本地库保存成功, 用时: " + (System.currentTimeMillis() - time));
                    } else {
                        Log.w(tag, "没有语言记录");
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    Log.i(tag, "下载失败: " + r.getDesc());
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }
}
