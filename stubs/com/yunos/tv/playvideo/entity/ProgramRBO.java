/*
 * Small working replacement of the outside playback library's program detail, decoded with Gson
 * from the server: the show block, the episode list ("sequence"), the charge block (null for a
 * free program) and the recommended programmes. The other public fields are playback state the
 * players write.
 */
package com.yunos.tv.playvideo.entity;

import android.text.TextUtils;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.tv.playvideo.entity.extra.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

public class ProgramRBO {

    public Show show;
    public String programId;
    public String albumId;
    public List<SequenceRBO> sequence;
    public Charge charge;
    public int breakEndTime;
    public String drmToken;
    /** The recommendation tracking info the program was opened with, if any. */
    public String scmInfo;
    /** The programmes the exit page recommends. */
    public List<RecommendInfo> recommendList;

    // playback state
    public int lastplayPosition;
    public int duration;
    public long startPlayTime;
    public long endPlayTime;
    public long startTime;
    public long endTime;
    public String fileId;
    public String lastFileId;
    public String lastplayFileName;
    public String[] videoUrls;
    public String httpDns;
    public boolean isTrial;
    public int huazhiIndex;
    public boolean hasHistory;
    /** The price shown and the price before a discount, copied from the charge block. */
    public String price;
    public String primeCost;
    /** When the history row was last written (ms), if there is one. */
    public long dbDate;

    /** The show's metadata. */
    public static class Show {
        public String showId;
        public String showName;
        /** 0 news, 1 movie, 3 series, 4 variety. */
        public int showType;
        /** The source: 0 and 1 play directly, 7 and 9 through the source-7 request. */
        public int from;
        public String showSubtitle;
        public String showThumbUrl;
        public int skipTail;
        public int episodeTotal;
        public int lastSequence;
        public int releaseDate_Year;
        public boolean isDynTotal;
        public boolean inBlacklist;
        /** The ages the show is for; maxAge 0 when it names none. */
        public int minAge;
        public int maxAge;
    }

    /** The price block of a charged program. */
    public static class Charge {
        public String packageId;
        public String pauseTips;
        public String bannerLarge;
        public String bannerSmall;
        public boolean isVip;
        public boolean isPurchased;
        public String price;
        public String currentPrice;
    }

    private Show show() {
        if (show == null) {
            show = new Show();
        }
        return show;
    }

    public String getShow_showId() {
        return show().showId;
    }

    public String getShow_showName() {
        return show().showName;
    }

    public int getShow_showType() {
        return show().showType;
    }

    public int getShow_from() {
        return show().from;
    }

    public String getShow_showSubtitle() {
        return show().showSubtitle;
    }

    public String getShow_showThumbUrl() {
        return show().showThumbUrl;
    }

    public int getShow_skipTail() {
        return show().skipTail;
    }

    public int getShow_episodeTotal() {
        return show().episodeTotal;
    }

    public int getShow_lastSequence() {
        return show().lastSequence;
    }

    public int getShow_releaseDate_Year() {
        return show().releaseDate_Year;
    }

    public boolean isShow_isDynTotal() {
        return show().isDynTotal;
    }

    public boolean getShow_inBlacklist() {
        return show().inBlacklist;
    }

    public void setShowId(String showId) {
        show().showId = showId;
    }

    public void setShowName(String showName) {
        show().showName = showName;
    }

    public void setShowType(int showType) {
        show().showType = showType;
    }

    public void setShow_From(int from) {
        show().from = from;
    }

    public String getProgramId() {
        return programId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public boolean isChargeProgram() {
        return ChargeUtils.isChargeProgram(charge);
    }

    /** The billing stand-in's answer; the store's isPurchased does not decide it. */
    public boolean isBoughtState() {
        return charge != null && !ChargeUtils.isChargeProgramAndNotPurchased(charge);
    }

    /** Every episode, or null when the server sent none. */
    public List<SequenceRBO> getVideoSequenceRBO_ALL() {
        return sequence;
    }

    /** The episodes that can play: those with a file id other than "0". */
    public List<SequenceRBO> getVideoSequenceRBO_VALID() {
        List<SequenceRBO> valid = new ArrayList<SequenceRBO>();
        if (sequence != null) {
            for (SequenceRBO s : sequence) {
                if (s != null && !TextUtils.isEmpty(s.videoId) && !"0".equals(s.videoId)) {
                    valid.add(s);
                }
            }
        }
        return valid;
    }

    /** The episode at index, or null when there is none. */
    public SequenceRBO getSequenceRBO(int index) {
        return sequence == null || index < 0 || index >= sequence.size() ? null : sequence.get(index);
    }

    /** The episode name at index, or null when there is none. */
    public String getFileNameByIndex(int index) {
        SequenceRBO s = getSequenceRBO(index);
        return s == null ? null : s.videoName;
    }

    /** This replacement serves no 3D programs. */
    public boolean is3D() {
        return false;
    }

    /** What the watch history keeps of the program now. */
    public Program getProgram() {
        Program program = new Program();
        program.id = programId;
        program.showId = getShow_showId();
        program.name = getShow_showName();
        program.showType = getShow_showType();
        program.picUrl = getShow_showThumbUrl();
        program.lastSequence = getShow_lastSequence();
        program.lastplayFileName = lastplayFileName;
        program.lastplayPosition = lastplayPosition;
        program.lastFileId = fileId != null ? fileId : lastFileId;
        program.huazhiIndex = huazhiIndex;
        program.duration = duration;
        program.videoUrls = videoUrls;
        program.drmToken = drmToken;
        return program;
    }
}
