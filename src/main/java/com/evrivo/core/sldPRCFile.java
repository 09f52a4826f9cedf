/*
 * Reads resources from a .prc file. open parses the file's resource table into parallel arrays,
 * and getResource finds a resource by four-character type and numeric id, then reads its bytes.
 * Entries with the same type code sit next to each other, so open records where each run of equal
 * codes starts, and a lookup scans only that run. A resource's size is the gap to the next entry's
 * offset, or to the end of the file for the last entry. open must succeed before getResource is
 * called, and close releases the file.
 */
package com.evrivo.core;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class sldPRCFile
  implements sldPRC
{
  private File file;
  private RandomAccessFile raf;
  private String path;
  private int fileLength;
  private boolean opened = false;
  private long dataOffset;
  private int[] typeCodes;
  private int[] typeStarts;
  private int resourceCount;
  private int[] resourceIds;
  private int[] offsets;
  private int[] sizes;

  private boolean skipBytes(long n) throws IOException {
    raf.seek(raf.getFilePointer() + n);
    return true;
  }

  public void close() throws sldExceptionResource {
     try {
       if (raf != null) raf.close();
     } catch (IOException e) {
       throw new sldExceptionResource(517);
     }
  }

  public void getResource(sldResource resource, String resType, int resId) throws sldExceptionResource
  {
    if (!opened) throw new sldExceptionResource(515);
    // Packs the first four chars into a big-endian int using the low 8 bits of each, e.g. "ABCD"
    // gives 0x41424344; resType needs at least four chars.
    int type = (((resType.charAt(0) & 0xff) << 24) + ((resType.charAt(1) & 0xff) << 16) + ((resType.charAt(2) & 0xff) << 8) + (resType.charAt(3) & 0xff));
    try {
      for (int i = 0; i < typeCodes.length; ++i) {
        if (typeCodes[i] == type) {
          int startK = typeStarts[i];
          // Type i's run ends where the next type's run starts, or at resourceCount for the last
          // type.
          int stopK = (i < typeCodes.length - 1) ? typeStarts[(i + 1)] : resourceCount;
          for (int k = startK; k < stopK; ++k) {
            if (resourceIds[k] == resId) {
              // dataOffset is the file pointer taken right after opening, which is 0, so the
              // stored offsets act as absolute file positions.
              raf.seek(dataOffset);
              skipBytes(offsets[k]);
              if (null != resource) {
                resource.size = sizes[k];
                // The caller's buffer is reused when it is large enough, so size, not data.length,
                // gives the number of valid bytes.
                if ((resource.data == null) || (resource.size > resource.data.length)) resource.data = new byte[resource.size];
                raf.readFully(resource.data, 0, sizes[k]);
              }
              return;
            }
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Reached when no entry matches both type and id, and also after a read error.
    throw new sldExceptionResource(516);
  }

  public void open(String basePath, String resName) throws sldExceptionResource
  {
    if (!basePath.endsWith("/")) basePath = basePath + "/";

    this.path = (basePath + resName + ".prc");

    this.file = new File(this.path);
    try {
      raf = new RandomAccessFile(file, "r");
      fileLength = (int)raf.length();
      dataOffset = raf.getFilePointer();
      // A fixed 76-byte header comes before the resource count.
      skipBytes(76L);
      resourceCount = HexUtils.readShortPrc(raf);

      resourceIds = new int[resourceCount];
      offsets = new int[resourceCount];
      sizes = new int[resourceCount];

      ArrayList codes = new ArrayList(10);
      ArrayList starts = new ArrayList(10);

      int prevCode = -1;
      int curCode;
      // Each table entry is read in order: type code, id, offset.
      for (int i = 0; i < resourceCount; ++i) {
        curCode = HexUtils.readIntPrc(raf);

        if ((i == 0) || (curCode != prevCode)) {
          codes.add(new Integer(curCode));
          starts.add(Integer.valueOf(i));
          prevCode = curCode;
        }

        resourceIds[i] = HexUtils.readShortPrc(raf);
        offsets[i] = HexUtils.readIntPrc(raf);

        // An entry's size can be set only once the next offset has been read, so sizes lag one
        // entry behind.
        if (i <= 0) continue; sizes[(i - 1)] = (offsets[i] - offsets[(i - 1)]);
      }
      // E.g. offsets 100 and 250 in a 400-byte file give sizes of 150 and 150.
      sizes[(resourceCount - 1)] = (fileLength - offsets[(resourceCount - 1)]);

      typeCodes = new int[codes.size()];
      typeStarts = new int[codes.size()];
      for (int i = 0; i < typeCodes.length; ++i) {
        typeCodes[i] = ((Integer)codes.get(i)).intValue();
        typeStarts[i] = ((Integer)starts.get(i)).intValue();
      }
    } catch (SecurityException se) {
      se.printStackTrace();
      throw new sldExceptionResource(516);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      close();
      throw new sldExceptionResource(516);
    }
    // Set only after the whole table has been parsed, so a failed open leaves getResource throwing
    // 515.
    opened = true;
  }
}
