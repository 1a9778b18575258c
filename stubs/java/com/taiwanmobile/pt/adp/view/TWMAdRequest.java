// Plain stand-in for the TWM (Taiwan Mobile) ad SDK: an ad request carrying targeting fields.
package com.taiwanmobile.pt.adp.view;

import java.util.Date;

/** Targeting for one ad load; toString describes what was set. */
public class TWMAdRequest {

    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    public enum ErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
    }

    private Date birthday;
    private Integer age;
    private Gender gender;

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /** E.g. "gender=FEMALE age=30"; fields never set are left out. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (gender != null) {
            sb.append("gender=").append(gender);
        }
        if (age != null) {
            sb.append(sb.length() > 0 ? " " : "").append("age=").append(age);
        }
        if (birthday != null) {
            sb.append(sb.length() > 0 ? " " : "").append("birthday=").append(birthday.getTime());
        }
        return sb.toString();
    }
}
