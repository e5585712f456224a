// Stand-in for the SDK's section model: a named group of an application's components; Parcelable for saved state.
package com.zoho.creator.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.ArrayList;
import java.util.List;

public class ZCSection implements Parcelable {

    private final String appOwner;
    private final String appLinkName;
    private final String sectionName;
    private final String sectionLinkName;
    private boolean hidden;
    private final List<ZCComponent> components = new ArrayList<>();

    public ZCSection(String appOwner, String appLinkName, String sectionName, String sectionLinkName) {
        this.appOwner = appOwner;
        this.appLinkName = appLinkName;
        this.sectionName = sectionName;
        this.sectionLinkName = sectionLinkName;
    }

    protected ZCSection(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
        hidden = in.readInt() == 1;
        in.readTypedList(components, ZCComponent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appOwner);
        dest.writeString(appLinkName);
        dest.writeString(sectionName);
        dest.writeString(sectionLinkName);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeTypedList(components);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZCSection> CREATOR = new Creator<ZCSection>() {
        @Override
        public ZCSection createFromParcel(Parcel in) {
            return new ZCSection(in);
        }

        @Override
        public ZCSection[] newArray(int size) {
            return new ZCSection[size];
        }
    };

    public String getAppOwner() {
        return appOwner;
    }

    public String getAppLinkName() {
        return appLinkName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionLinkName() {
        return sectionLinkName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** The section's own list: changes made through it change the section. */
    public List<ZCComponent> getComponentsWithSameInstance() {
        return components;
    }

    /** A copy of the component list. */
    public List<ZCComponent> getComponents() {
        return new ArrayList<>(components);
    }

    public void addComponent(ZCComponent component) {
        components.add(component);
    }

    /** The hidden components of the section. */
    public List<ZCComponent> getHiddenComponents() {
        List<ZCComponent> hidden = new ArrayList<>();
        for (ZCComponent component : components) {
            if (component.isComponentHidden()) {
                hidden.add(component);
            }
        }
        return hidden;
    }

    /** True when every component is hidden (also for a section without components). */
    public boolean isAllComponentsHidden() {
        for (ZCComponent component : components) {
            if (!component.isComponentHidden()) {
                return false;
            }
        }
        return true;
    }
}
