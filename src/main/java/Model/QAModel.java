/*
 * Pairs a question with its answer, both set by the constructor.
 */
package Model;

public class QAModel {
    public String question;
    public String answer;
    public QAModel(String question,String answer){
        this.question = question;
        this.answer = answer;
    }

}
