/*
 * Starts an avatar upload from a Base64 string, and can cancel it.
 */
package co.calribex.webapp.module.avatar.model;

public interface AvatarModel {

    void uploadAvatar(String avatarBase64);

    void cancelUpload();

}
