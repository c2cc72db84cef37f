package com.quasania.update;

/**
 * What the update server answered. Until it answers there is no update and no description.
 */
public class UpdateInfo {

  private String url;
  private String description = "";
  private boolean forceUpdate;
  private boolean googlePlay;
  private String title;
  private boolean updatable;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public void setForceUpdate(boolean forceUpdate) {
    this.forceUpdate = forceUpdate;
  }

  public boolean isGooglePlay() {
    return googlePlay;
  }

  public void setGooglePlay(boolean googlePlay) {
    this.googlePlay = googlePlay;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public boolean isUpdatable() {
    return updatable;
  }

  public void setUpdatable(boolean updatable) {
    this.updatable = updatable;
  }
}
