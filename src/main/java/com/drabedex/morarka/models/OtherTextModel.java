/*
 * Holds the chosen language's screen texts, one String field per text, each returned unchanged by
 * its getter. There is no constructor, so Gson builds it through the default one and fills the
 * fields by name; any key missing from the stored JSON leaves its field null, and stored keys with
 * no matching field are skipped. Renaming a field therefore changes the key it is read from and
 * written under, and texts stored under the old key stop loading.
 */
package com.drabedex.morarka.models;

/**
 * The screen texts of the chosen language. Gson reads and writes it, so the field names are the
 * keys the texts are stored under.
 */
public class OtherTextModel {
    /**
     * Gson matches these names exactly and case-sensitively, so mixed forms such as FEEDBACK,
     * LOGOUT, PROCEED, UPDATE, caputreImage and email_envalid must keep their spelling to go on
     * matching the stored keys.
     */
    String about, allMuseum, anonymous, back, bookmark, bookmarkedArtefact, cancel, caputreImage,
            changeLanguage, changePassword, city, comments, confirmPassword, confirm_pwd_require,
            dateOfBirthGreater, emailDontExist, emailPwdIncorrect, email_envalid, enableAutoGuide,
            event, expired, FEEDBACK, feedback_thanks, field_required, fillName, fill_email,
            fill_pwd, gallery, home, LOGOUT, login_success, museum, myBookmark, network_lost,
            newPassword, new_pwd_require, noDataFound, oldPassword, onOffFlashLight,
            onOffQrDecoding, options, overallCmt, PROCEED, plzEnterEmailPhnNoAlreadyExists,
            plzRateUs, plz_enter_correct_old_pwd, post_code, profile, profile_update_success,
            pwdSentOnEmail, pwd_not_match, pwd_not_strong, pwd_update_success, rateus_msg,
            rateus_title, rateus_type_cmt, rating, ratingRecommend, reportAnIssue, save,
            selectAgeGroup, selectGender, selectImg, selectMuseum, sessionExpired, share,
            shekhawatiFestival, startValidation, state, submit, thnk_for_interest, UPDATE,
            updateDetails, viewNotification, visited, visitedLocations, visitedMuseum;

    /**
     * Returns null, not an empty string, when the stored texts held no about key; the same holds
     * for every getter below.
     */
    public String getAbout() {
        return about;
    }

    public String getAllMuseum() {
        return allMuseum;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public String getBack() {
        return back;
    }

    public String getBookmark() {
        return bookmark;
    }

    public String getBookmarkedArtefact() {
        return bookmarkedArtefact;
    }

    public String getCancel() {
        return cancel;
    }

    public String getCaputreImage() {
        return caputreImage;
    }

    public String getChangeLanguage() {
        return changeLanguage;
    }

    public String getChangePassword() {
        return changePassword;
    }

    public String getCity() {
        return city;
    }

    public String getComments() {
        return comments;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public String getConfirm_pwd_require() {
        return confirm_pwd_require;
    }

    public String getDateOfBirthGreater() {
        return dateOfBirthGreater;
    }

    public String getEmailDontExist() {
        return emailDontExist;
    }

    public String getEmailPwdIncorrect() {
        return emailPwdIncorrect;
    }

    public String getEmail_envalid() {
        return email_envalid;
    }

    /**
     * Like every field here, enableAutoGuide is a label to show, not a setting that turns the auto
     * guide on.
     */
    public String getEnableAutoGuide() {
        return enableAutoGuide;
    }

    public String getEvent() {
        return event;
    }

    public String getExpired() {
        return expired;
    }

    /**
     * The getter keeps the field's upper-case spelling; the key stored is FEEDBACK, distinct from
     * a lower-case feedback key.
     */
    public String getFEEDBACK() {
        return FEEDBACK;
    }

    public String getFeedback_thanks() {
        return feedback_thanks;
    }

    public String getField_required() {
        return field_required;
    }

    public String getFillName() {
        return fillName;
    }

    public String getFill_email() {
        return fill_email;
    }

    public String getFill_pwd() {
        return fill_pwd;
    }

    public String getGallery() {
        return gallery;
    }

    public String getHome() {
        return home;
    }

    /**
     * Reads the upper-case LOGOUT field; a stored logout key in lower case would not fill it.
     */
    public String getLOGOUT() {
        return LOGOUT;
    }

    public String getLogin_success() {
        return login_success;
    }

    public String getMuseum() {
        return museum;
    }

    public String getMyBookmark() {
        return myBookmark;
    }

    public String getNetwork_lost() {
        return network_lost;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getNew_pwd_require() {
        return new_pwd_require;
    }

    public String getNoDataFound() {
        return noDataFound;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getOnOffFlashLight() {
        return onOffFlashLight;
    }

    public String getOnOffQrDecoding() {
        return onOffQrDecoding;
    }

    public String getOptions() {
        return options;
    }

    public String getOverallCmt() {
        return overallCmt;
    }

    /**
     * Reads the upper-case PROCEED field, matched by Gson only under that exact spelling.
     */
    public String getPROCEED() {
        return PROCEED;
    }

    public String getPlzEnterEmailPhnNoAlreadyExists() {
        return plzEnterEmailPhnNoAlreadyExists;
    }

    public String getPlzRateUs() {
        return plzRateUs;
    }

    public String getPlz_enter_correct_old_pwd() {
        return plz_enter_correct_old_pwd;
    }

    public String getPost_code() {
        return post_code;
    }

    public String getProfile() {
        return profile;
    }

    public String getProfile_update_success() {
        return profile_update_success;
    }

    public String getPwdSentOnEmail() {
        return pwdSentOnEmail;
    }

    public String getPwd_not_match() {
        return pwd_not_match;
    }

    public String getPwd_not_strong() {
        return pwd_not_strong;
    }

    public String getPwd_update_success() {
        return pwd_update_success;
    }

    public String getRateus_msg() {
        return rateus_msg;
    }

    public String getRateus_title() {
        return rateus_title;
    }

    public String getRateus_type_cmt() {
        return rateus_type_cmt;
    }

    /**
     * rating and ratingRecommend are separate keys, each holding its own label text.
     */
    public String getRating() {
        return rating;
    }

    public String getRatingRecommend() {
        return ratingRecommend;
    }

    public String getReportAnIssue() {
        return reportAnIssue;
    }

    public String getSave() {
        return save;
    }

    public String getSelectAgeGroup() {
        return selectAgeGroup;
    }

    public String getSelectGender() {
        return selectGender;
    }

    public String getSelectImg() {
        return selectImg;
    }

    public String getSelectMuseum() {
        return selectMuseum;
    }

    public String getSessionExpired() {
        return sessionExpired;
    }

    public String getShare() {
        return share;
    }

    public String getShekhawatiFestival() {
        return shekhawatiFestival;
    }

    public String getStartValidation() {
        return startValidation;
    }

    /**
     * state holds a display text like the rest of the class, not a selected state or region.
     */
    public String getState() {
        return state;
    }

    public String getSubmit() {
        return submit;
    }

    public String getThnk_for_interest() {
        return thnk_for_interest;
    }

    /**
     * Reads the upper-case UPDATE field, which is separate from updateDetails further down.
     */
    public String getUPDATE() {
        return UPDATE;
    }

    public String getUpdateDetails() {
        return updateDetails;
    }

    public String getViewNotification() {
        return viewNotification;
    }

    public String getVisited() {
        return visited;
    }

    public String getVisitedLocations() {
        return visitedLocations;
    }

    /**
     * Last getter; a new text needs both a field above and a getter here, since callers only read
     * through getters.
     */
    public String getVisitedMuseum() {
        return visitedMuseum;
    }
}
