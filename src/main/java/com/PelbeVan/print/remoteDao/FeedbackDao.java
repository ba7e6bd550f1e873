/*
 * Sends feedback questions, fetches question lists and the unread count, and uploads attachments.
 * Two call styles coexist. submit, getQuestionList and queryUserCount run getRemoteData on
 * ThreadExecutePool and hand results back through a Handler. personQuestions, commonQuestions and
 * fileUpload block the calling thread until getRemoteData returns, then return the ResultDesc.
 * Endpoints here are relative paths such as question/questionList, passed to the two-argument
 * getRemoteData instead of BASE_URL-prefixed constants.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;
import android.os.Handler;

import com.PelbeVan.print.bean.Problem;
import com.PelbeVan.print.bean.QuestionMessage;
import com.PelbeVan.print.bean.User;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.ThreadExecutePool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈
 */
public class FeedbackDao extends MyBaseDao {
    /**
     * Used by submit and getQuestionList; queryUserCount instead uses postSuccess and postFailed,
     * which post through MyBaseDao's own Handler.
     */
    private Handler handler;

    /**
     * new Handler() binds to the Looper of the constructing thread, so this constructor needs a
     * thread that has one; callbacks from submit and getQuestionList then arrive on that thread.
     */
    public FeedbackDao(Context context) {
        this(context, new Handler());
    }

    /**
     * Lets the caller choose which thread receives the submit and getQuestionList callbacks;
     * MyBaseDao's own Handler is still bound to the constructing thread.
     */
    public FeedbackDao(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    /**
     * 提交
     */
    public void submit( final QuestionMessage message,final HttpCallback<ResultDesc> callback){
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // A successful result is passed on unchanged, so the callback receives the
                    // ResultDesc itself.
                    final ResultDesc resultDesc = getRemoteData("question/commitQuestionContent",message);
                    if (resultDesc.isSuccess()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccessCallback(resultDesc);
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailedCallback(resultDesc);
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            // Reached only when handing the task to the pool fails; the failure is reported
            // synchronously on the calling thread.
            callback.onFailedCallback(getFailedResult(e));
        }
    }

    /**
     * Loads the caller's own questions synchronously and returns the ResultDesc with its data
     * replaced by a List<Problem>; an empty list becomes a failure.
     */
    public ResultDesc personQuestions(Problem problem){
            final ResultDesc resultDesc = getRemoteData("question/personQuestions",problem);
            if (resultDesc.isSuccess()) {
                // The string form of getData() must be a JSON array; each element becomes a
                // Problem.
                List<Problem> list = gson.fromJson(resultDesc.getData().toString(),new TypeToken<List<Problem>>(){}.getType());
                if (list.size() > 0){
                    for (int i = 0; i < list.size(); i++) {
                        Problem question = list.get(i);
                        // Every item gets the same fixed title string, and its own date as the
                        // subtitle.
                        question.setTitle("我的提问");
                        question.setSubtitle(question.getDate());
                    }
                    resultDesc.setData(list);
                }else{
                    // An empty list only flips success to false; data keeps the raw payload and
                    // desc is untouched.
                    resultDesc.setSuccess(false);
                }
        }
        return resultDesc;
    }

    /**
     * Same flow as personQuestions for the common questions, but the subtitle comes from each
     * question's content, and an empty result also gets a "no data" description.
     */
    public ResultDesc commonQuestions(Problem problem){
        final ResultDesc resultDesc = getRemoteData("question/commonQuestions",problem);
        if (resultDesc.isSuccess()) {
            List<Problem> list = gson.fromJson(resultDesc.getData().toString(),new TypeToken<List<Problem>>(){}.getType());
            resultDesc.setData(list);
            if (list.size() > 0){
                for (int i = 0; i < list.size(); i++) {
                    Problem question = list.get(i);
                    question.setSubtitle(question.getContent());
                }
                resultDesc.setData(list);
            }else{
                resultDesc.setSuccess(false);
                resultDesc.setDesc("没有数据。");
            }
        }
        return resultDesc;
    }

    /**
     * Fetches a question thread and posts a single QuestionMessage, not a list, to the callback.
     */
    public void getQuestionList( final QuestionMessage message, final HttpCallback<QuestionMessage> callback){
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData("question/questionList",message);
                    if (resultDesc.isSuccess()) {
                        String data = resultDesc.getData().toString();
                        // If the payload is not a JSON object matching QuestionMessage, Gson
                        // throws on the worker thread, where the outer try does not reach.
                        final QuestionMessage questionMessage = gson.fromJson(data,QuestionMessage.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccessCallback(questionMessage);
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailedCallback(resultDesc);
                            }
                        });
                    }
                }
            });

        }catch (Exception e){
            callback.onFailedCallback(getFailedResult(e));
        }
    }
    /**
     * Synchronously uploads the file at path under the form key "files", with questionMessage as
     * the accompanying parameters; on success the data becomes a List<String> parsed from the
     * response.
     */
    public ResultDesc fileUpload(String path, QuestionMessage questionMessage) {
        Map<String,Object> files = new HashMap<>();
        files.put("files",new File(path));
        // The null fourth argument means no progress listener, whereas ImageDao.uploadImage passes
        // one in that position.
        ResultDesc resultDesc = getRemoteData("common/fileUploadList",questionMessage,files,null);
        if(resultDesc.isSuccess()){
            resultDesc.setData(gson.fromJson(resultDesc.getData().toString(),new TypeToken<List<String>>(){}.getType()));
        }
        return resultDesc;
    }

    /**
     * 查询商户未读信息数
     */
    public void queryUserCount(final User user , final HttpCallback<Integer> callback){
        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc resultDesc = getRemoteData("question/statisUserUnread",user);
                    if (resultDesc.isSuccess()) {
                        int value = 0;
                        try {
                            // Quotes are stripped before parsing, so a payload printed as "3" with
                            // its quotes, or as 3, both give 3; anything that still fails to parse
                            // leaves value at 0 and is still posted as a success.
                            value =Integer.parseInt( resultDesc.getData().toString().replaceAll("\"",""));
                        } catch (Exception e) {
                        }
                        // Goes through MyBaseDao's Handler, not this.handler, so it arrives on the
                        // constructing thread even when a custom Handler was supplied.
                        postSuccess(callback, value);
                    }else{
                        postFailed(callback, resultDesc);
                    }
                }
            });
        }catch (Exception e){
            callback.onFailedCallback(getFailedResult(e));
        }
    }
}
