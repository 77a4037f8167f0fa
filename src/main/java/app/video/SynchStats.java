/*
 * Reports, scores and trims the sync records kept through ImDbOpera. reportPendingSynchInfo reads
 * one record awaiting report on the database pool, uploads it from the UI thread, and may then
 * trigger a cleanup. The two score methods rate connection quality from the first record returned
 * by their list queries.
 */
package app.video;

import app.messaging.DeviceSecurity;
import logging.Logger;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.SynchInfo;

import java.util.List;

import util.UiUtils;

public abstract  class SynchStats {

  public  synchronized static void reportPendingSynchInfo() {

    try {
      // The synchronized lock covers only submitting the task; the query and upload run later on
      // other threads and can overlap across calls.
      SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
        SynchInfo errorSychInfo = ImDbOpera.getInstance()
                .getOneWaitReportSynchInfo();

        Logger.log("sloth, checkNeedReportSynchInfo:  " + errorSychInfo + "  同屏记录条数: "
                + ImDbOpera.getInstance().getSynchInfoCount());
        if (errorSychInfo != null) {
          UiUtils.runOnUiThread(() -> {
            DeviceSecurity.getInstance().uploadSynchInfo(errorSychInfo);
          });
        }
      });
    }catch (Exception e) {
      e.printStackTrace();
    }
    cleanupOldSynchInfo();
  }

  public static int getAudioRtcScore() {
            // Only the first record is scored. A relay record with zero duration scores 0, and any
            // other zero duration scores 10. A duration of at least 5000 is graded by the worse of
            // the trip and jitter averages; for example, trip 180 and jitter 90 give 3. Durations
            // from 1 to 4999, and averages of 80 or less, score 0.
            List<SynchInfo> synchInfoList = ImDbOpera.getInstance().getAudioRtcList(2);
            if (synchInfoList != null && !synchInfoList.isEmpty()) {
              SynchInfo firstSynchInfo = synchInfoList.get(0);
              if (firstSynchInfo != null) {
                if (firstSynchInfo.getRelay() == 1 && firstSynchInfo.getDuration() == 0) {
                  return 0;
                } else if (firstSynchInfo.getDuration() == 0) {
                  return 10;
                } else if (firstSynchInfo.getDuration() >= 5000) {
                  if (firstSynchInfo.getTrip_ave() > 300 || firstSynchInfo.getVjitter_ave() > 300) {
                    return 5;
                  } else if (firstSynchInfo.getTrip_ave() > 200 || firstSynchInfo.getVjitter_ave() > 200) {
                    return 4;
                  } else if (firstSynchInfo.getTrip_ave() > 150 || firstSynchInfo.getVjitter_ave() > 150) {
                    return 3;
                  } else if (firstSynchInfo.getTrip_ave() > 100 || firstSynchInfo.getVjitter_ave() > 100) {
                    return 2;
                  } else if (firstSynchInfo.getTrip_ave() > 80 || firstSynchInfo.getVjitter_ave() > 80) {
                    return 1;
                  }
                }
              }
            }
    return 0;
  }
  public static int getSynchScore() {
        // Uses the same grading as getAudioRtcScore, applied to the first record of the sync list
        // query.
        List<SynchInfo> synchInfoList = ImDbOpera.getInstance().getSynchList(5);
        if (synchInfoList != null && !synchInfoList.isEmpty()) {
          SynchInfo firstSynchInfo = synchInfoList.get(0);
          if (firstSynchInfo != null) {
            if (firstSynchInfo.getRelay() == 1 && firstSynchInfo.getDuration() == 0) {
              return 0;
            } else if (firstSynchInfo.getDuration() == 0) {
              return 10;
            } else if (firstSynchInfo.getDuration() >= 5000) {
              if (firstSynchInfo.getTrip_ave() > 300 || firstSynchInfo.getVjitter_ave() > 300) {
                return 5;
              } else if (firstSynchInfo.getTrip_ave() > 200 || firstSynchInfo.getVjitter_ave() > 200) {
                return 4;
              } else if (firstSynchInfo.getTrip_ave() > 150 || firstSynchInfo.getVjitter_ave() > 150) {
                return 3;
              } else if (firstSynchInfo.getTrip_ave() > 100 || firstSynchInfo.getVjitter_ave() > 100) {
                return 2;
              } else if (firstSynchInfo.getTrip_ave() > 80 || firstSynchInfo.getVjitter_ave() > 80) {
                return 1;
              }
            }
          }
        }
    return 0;
  }

  public static void cleanupOldSynchInfo() {
    // For example, a timestamp ending in 03 triggers the cleanup, while one ending in 05 does not.
    if ((int) (System.currentTimeMillis()%100) < 5) {// 约 5% 的调用会执行清理
      SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
        if (ImDbOpera.getInstance().getSynchInfoCount()  > 50) {
          SynchInfo last = ImDbOpera.getInstance().getLastSynchInfo();
          if(last != null && last.getId() > 50) {
            // The cut point is 30 below the last id; for example, a last id of 120 gives 90.
            // Nothing is cleared unless the count exceeds 50 and that id also exceeds 50.
            long endId = last.getId() - 30;
            ImDbOpera.getInstance().clearOutSynchInfo(endId);
          }
        }
      });
    }
  }



}
