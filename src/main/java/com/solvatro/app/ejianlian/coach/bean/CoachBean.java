/*
 * Profile of a coach as exchanged with the server, inheriting the string status of StatusBean.
 * Nickname, telephone, image and ID card can be changed locally through setters. Id, birthday and
 * sex have only getters, so they keep whatever value the object was built with.
 */
package com.solvatro.app.ejianlian.coach.bean;

public class CoachBean extends StatusBean {
    private long id;
    private String nickName;
    private String telephone;
    private String image;
    private String birthday;
    private String sex;
    private String idCard;

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
