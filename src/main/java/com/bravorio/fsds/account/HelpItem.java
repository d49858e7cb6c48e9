package com.bravorio.fsds.account;

/**
 * One question of the help list with its answer.
 */
public class HelpItem {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return "HelpItem{question=" + question + ", answer=" + answer + "}";
    }
}
