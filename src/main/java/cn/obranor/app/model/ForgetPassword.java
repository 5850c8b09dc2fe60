package cn.obranor.app.model;

/**
 * Reply of partner/forgetpassword: the account and the safety code for partner/resetpassword.
 */
public class ForgetPassword {
    private int id; //用户id
    private String token;
    private String safetycode; //安全码

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getSafetycode() {
        return safetycode;
    }
}
