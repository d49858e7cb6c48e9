package com.bravorio.fsds.account;

/**
 * One question of the help list with its answer.
 */
public class HelpItem {
    private String question;
    private CharSequence answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public CharSequence getAnswer() {
        return answer;
    }

    public void setAnswer(CharSequence answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return "HelpItem{question=" + question + ", answer=" + answer + "}";
    }
}
