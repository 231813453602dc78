/*
 * Holds the member code from the last successful card answer; it is "" until then.
 */
package jp.gartador.awajiyamamoto.model;

/**
 * The member who logged in.
 */
public class MemberInfo {
    private String memberCode = "";

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }
}
