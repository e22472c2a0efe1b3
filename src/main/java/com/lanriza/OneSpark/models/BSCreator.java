/*
 * Holds a serializable, flattened copy of a Creator in which the avatar is kept both as an Avatar
 * object and as a URL string. The constructor copies seven Creator values into eight fields: name,
 * entry number, category name, owner, both share URLs, the Avatar object and a URL read two levels
 * into it. Every other field keeps its default, null or false, until a setter runs. getAvatarUrl
 * prefers a URL found deeper inside the stored Avatar object and falls back to the copied string.
 * Unlike Creator, it has no votedFor field.
 */
package com.lanriza.OneSpark.models;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding or removing
 * fields stops earlier serialized instances from being read back. Serializing also fails if the
 * held Avatar or CreatorVenue is not serializable.
 */
public class BSCreator extends BaseModel implements Serializable {

        private String name;
        private String entry_number;
        private String category_name;
        /**
         * URL string set by the constructor; getAvatarUrl returns it when the chain inside
         * avatarObj yields no URL.
         */
        private String avatar;
        /**
         * The same Avatar instance the Creator holds, not a copy, so a change made through either
         * object shows in both.
         */
        private Avatar avatarObj;
        private String owner;
        private String sub_category_name;
        private String organization;
        private String facebook_url;
        private String twitter_url;
        private String website_url;
        private String funding_level;
        private String funding_use;
        private String what_do_you_want;
        private String showcase_pitch;
        /**
         * Boolean fields default to false and the constructor never sets them. A BSCreator built
         * from a Creator with this flag true therefore reports false until setDisplay_indoors
         * copies it.
         */
        private boolean display_indoors;
        private boolean display_outdoors;
        /**
         * Display sizes are kept as strings; nothing here parses them or attaches a unit.
         */
        private String display_length;
        private String display_width;
        private String display_height;
        private String city;
        private String sets_apart;
        private String best_team;
        private String owner_name;
        private String owner_avatar_thumb;
        private String host_profile_name;
        private String project_stage_title;
        /**
         * The seven flags from here down to mentors are likewise left false by the constructor.
         */
        private boolean teamates;
        private boolean collaborators;
        private boolean customers;
        private boolean testers;
        private boolean community;
        private boolean network;
        private boolean mentors;
        private String facebook_share_url;
        private String twitter_share_url;
        /**
         * Arrays are stored and returned by reference. The constructor leaves both arrays null, so
         * callers must check for null before indexing.
         */
        private String[] project_collaborators;
        private OneSparkImage[] project_photos;
        /**
         * Stays null after construction and is filled only through setHost_profile_venue_account.
         */
        private CreatorVenue host_profile_venue_account;




    /**
     * The copy is shallow: the strings and the Avatar reference are shared with the Creator. A
     * null creator throws NullPointerException on the first getter call.
     */
    public BSCreator(Creator creator) {
            this.category_name = creator.getCategory_name();
            // A missing avatar or nested avatar leaves the URL null, as getAvatarUrl allows.
            this.avatar = creator.getAvatar() != null && creator.getAvatar().getAvatar() != null ? creator.getAvatar().getAvatar().getUrl() : null;
            this.avatarObj = creator.getAvatar();
            this.entry_number = creator.getEntry_number();
            this.name = creator.getName();
            this.owner = creator.getOwner();
            this.facebook_share_url = creator.getFacebook_share_url();
            this.twitter_share_url = creator.getTwitter_share_url();
    }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEntry_number() {
            return entry_number;
        }

        public void setEntry_number(String entry_number) {
            this.entry_number = entry_number;
        }

        /**
         * Returns only the copied string; getAvatarUrl also consults avatarObj, so the two results
         * can differ.
         */
        public String getAvatar() {
            return avatar;
        }

        /**
         * Changing this string affects getAvatarUrl only when the chain inside avatarObj yields no
         * URL.
         */
        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCategory_name() {
            return category_name;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getSub_category_name() {
            return sub_category_name;
        }

        public void setSub_category_name(String sub_category_name) {
            this.sub_category_name = sub_category_name;
        }

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getFacebook_url() {
            return facebook_url;
        }

        public void setFacebook_url(String facebook_url) {
            this.facebook_url = facebook_url;
        }

        public String getTwitter_url() {
            return twitter_url;
        }

        public void setTwitter_url(String twitter_url) {
            this.twitter_url = twitter_url;
        }

        public String getWebsite_url() {
            return website_url;
        }

        public void setWebsite_url(String website_url) {
            this.website_url = website_url;
        }

        public String getFunding_level() {
            return funding_level;
        }

        public void setFunding_level(String funding_level) {
            this.funding_level = funding_level;
        }

        public String getFunding_use() {
            return funding_use;
        }

        public void setFunding_use(String funding_use) {
            this.funding_use = funding_use;
        }

        public String getWhat_do_you_want() {
            return what_do_you_want;
        }

        public void setWhat_do_you_want(String what_do_you_want) {
            this.what_do_you_want = what_do_you_want;
        }

        public String getShowcase_pitch() {
            return showcase_pitch;
        }

        public void setShowcase_pitch(String showcase_pitch) {
            this.showcase_pitch = showcase_pitch;
        }

        public boolean isDisplay_indoors() {
            return display_indoors;
        }

        public void setDisplay_indoors(boolean display_indoors) {
            this.display_indoors = display_indoors;
        }

        public boolean isDisplay_outdoors() {
            return display_outdoors;
        }

        public void setDisplay_outdoors(boolean display_outdoors) {
            this.display_outdoors = display_outdoors;
        }

        public String getDisplay_length() {
            return display_length;
        }

        public void setDisplay_length(String display_length) {
            this.display_length = display_length;
        }

        public String getDisplay_width() {
            return display_width;
        }

        public void setDisplay_width(String display_width) {
            this.display_width = display_width;
        }

        public String getDisplay_height() {
            return display_height;
        }

        public void setDisplay_height(String display_height) {
            this.display_height = display_height;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getSets_apart() {
            return sets_apart;
        }

        public void setSets_apart(String sets_apart) {
            this.sets_apart = sets_apart;
        }

        public String getBest_team() {
            return best_team;
        }

        public void setBest_team(String best_team) {
            this.best_team = best_team;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public void setOwner_name(String owner_name) {
            this.owner_name = owner_name;
        }

        public String getOwner_avatar_thumb() {
            return owner_avatar_thumb;
        }

        public void setOwner_avatar_thumb(String owner_avatar_thumb) {
            this.owner_avatar_thumb = owner_avatar_thumb;
        }

        public String getHost_profile_name() {
            return host_profile_name;
        }

        public void setHost_profile_name(String host_profile_name) {
            this.host_profile_name = host_profile_name;
        }

        public String getProject_stage_title() {
            return project_stage_title;
        }

        public void setProject_stage_title(String project_stage_title) {
            this.project_stage_title = project_stage_title;
        }

        public boolean isTeamates() {
            return teamates;
        }

        public void setTeamates(boolean teamates) {
            this.teamates = teamates;
        }

        public boolean isCollaborators() {
            return collaborators;
        }

        public void setCollaborators(boolean collaborators) {
            this.collaborators = collaborators;
        }

        public boolean isCustomers() {
            return customers;
        }

        public void setCustomers(boolean customers) {
            this.customers = customers;
        }

        public boolean isTesters() {
            return testers;
        }

        public void setTesters(boolean testers) {
            this.testers = testers;
        }

        public boolean isCommunity() {
            return community;
        }

        public void setCommunity(boolean community) {
            this.community = community;
        }

        public boolean isNetwork() {
            return network;
        }

        public void setNetwork(boolean network) {
            this.network = network;
        }

        public boolean isMentors() {
            return mentors;
        }

        public void setMentors(boolean mentors) {
            this.mentors = mentors;
        }

        public String getFacebook_share_url() {
            return facebook_share_url;
        }

        public void setFacebook_share_url(String facebook_share_url) {
            this.facebook_share_url = facebook_share_url;
        }

        public String getTwitter_share_url() {
            return twitter_share_url;
        }

        public void setTwitter_share_url(String twitter_share_url) {
            this.twitter_share_url = twitter_share_url;
        }

        /**
         * Returns the internal array itself, so writing to its elements changes this object.
         */
        public String[] getProject_collaborators() {
            return project_collaborators;
        }

        public void setProject_collaborators(String[] project_collaborators) {
            this.project_collaborators = project_collaborators;
        }

        /**
         * Each element reaches its URL through OneSparkImage, then OneSparkNestedImage, then
         * CreatorImage. The value is null until set, because the constructor copies no photos.
         */
        public OneSparkImage[] getProject_photos() {
            return project_photos;
        }

        public void setProject_photos(OneSparkImage[] project_photos) {
            this.project_photos = project_photos;
        }

    public CreatorVenue getHost_profile_venue_account() {
        return host_profile_venue_account;
    }

    public void setHost_profile_venue_account(CreatorVenue host_profile_venue_account) {
        this.host_profile_venue_account = host_profile_venue_account;
    }

    public Avatar getAvatarObj() {
        return avatarObj;
    }

    /**
     * Replacing the object does not refresh the avatar string, so getAvatarUrl may fall back to a
     * URL taken from the earlier Avatar.
     */
    public void setAvatarObj(Avatar avatarObj) {
        this.avatarObj = avatarObj;
    }

    /**
     * Walks from avatarObj to its avatar and then to that object's avatar, returning the URL only
     * when every link and the URL itself are non-null. Any null along the way, for example an
     * Avatar whose inner avatar is missing, returns the avatar string instead, and that string may
     * itself be null.
     */
    public String getAvatarUrl() {
        // The checks run left to right and stop at the first null, so no link is dereferenced
        // before it has been tested.
        if (avatarObj != null && avatarObj.getAvatar() != null && avatarObj.getAvatar().getAvatar() != null && avatarObj.getAvatar().getAvatar().getUrl() != null) {
            return avatarObj.getAvatar().getAvatar().getUrl();
        } else {
            return avatar;
        }
    }
}
