/*
 * Holds one feedback message with its sender, user name, content and a content type flag (1 marks
 * an image address). The message also holds a nested list of the same type, so one instance can
 * stand for a whole conversation whose entries are themselves QuestionMessage objects. Getters and
 * setters do no checks, and the nested list is kept exactly as passed, null included.
 */
package com.PelbeVan.print.bean;

import java.util.List;

/**
 * 意见反馈消息
 */
public class QuestionMessage {

    private String question_id;
    private String question_user_id;
    /** 文字, 或图片地址 */
    private String question_content;
    private String user_name;
    /** 1 图片 */
    private int content_type;
    /** 会话中的消息 */
    private List<QuestionMessage> questionContentList;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_user_id() {
        return question_user_id;
    }

    public void setQuestion_user_id(String question_user_id) {
        this.question_user_id = question_user_id;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public List<QuestionMessage> getQuestionContentList() {
        return questionContentList;
    }

    /**
     * The list is stored by reference, so any later change the caller makes to it also shows here.
     */
    public void setQuestionContentList(List<QuestionMessage> questionContentList) {
        this.questionContentList = questionContentList;
    }
}
