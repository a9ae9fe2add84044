/*
 * Response model for login: Data holds the user id, the access token and a certification value,
 * all as strings. Data is a static nested class, so it can be created without an enclosing
 * LoginModel. Each field has a plain getter and setter and no checks, so any of them may be null.
 */
package com.obroro.zhipin.model;

public class LoginModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String r1_UserId;
        private String r2_AccessToken;// accessToken
        private String r3_Certification;

        public String getR1_UserId() {
            return r1_UserId;
        }

        public void setR1_UserId(String r1_UserId) {
            this.r1_UserId = r1_UserId;
        }

        public String getR2_AccessToken() {
            return r2_AccessToken;
        }

        public void setR2_AccessToken(String r2_AccessToken) {
            this.r2_AccessToken = r2_AccessToken;
        }

        public String getR3_Certification() {
            return r3_Certification;
        }

        public void setR3_Certification(String r3_Certification) {
            this.r3_Certification = r3_Certification;
        }
    }
}
