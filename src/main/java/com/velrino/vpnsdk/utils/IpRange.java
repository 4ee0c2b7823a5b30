/*
 * Represents an inclusive IP address range, kept both as InetAddress bounds and as longs from
 * Utils.inet2int. It can be built from CIDR text, an address plus prefix, or two longs.
 * computeBounds masks the address down to the network start and adds the host bits to get the end.
 * contains and exclude compare only the long values, and exclude returns either one IpRange or an
 * IpRange[] of two pieces, so callers must check the type.
 */
package com.velrino.vpnsdk.utils;

import android.util.Pair;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class IpRange {
	public IpRange() throws UnknownHostException {
		this.start = InetAddress.getByName("0.0.0.0");
		this.end = this.start;
		this.startLong = 0;
		this.endLong = 0;
	}

	public IpRange(String cidr) throws UnknownHostException {
		// The part before the slash goes to InetAddress.getByName, and the part after it must
		// parse as an int prefix or parseInt throws NumberFormatException.
		if (!cidr.contains("/")) throw new IllegalArgumentException("not a valid CIDR");

		int idx = cidr.indexOf("/");
		Pair<byte[], byte[]> bounds = computeBounds(InetAddress.getByName(cidr.substring(0, idx)), Integer.parseInt(cidr.substring(idx + 1)));
		this.start = InetAddress.getByAddress(bounds.first);
		this.end = InetAddress.getByAddress(bounds.second);
		this.startLong = Utils.inet2int(this.start);
		this.endLong = Utils.inet2int(this.end);
	}

	public IpRange(InetAddress startIp, int prefix) throws UnknownHostException {
		Pair<byte[], byte[]> bounds = computeBounds(startIp, prefix);
		this.start = InetAddress.getByAddress(bounds.first);
		this.end = InetAddress.getByAddress(bounds.second);
		this.startLong = Utils.inet2int(this.start);
		this.endLong = Utils.inet2int(this.end);
	}

	public IpRange(long startLong, long endLong) throws UnknownHostException {
		this.startLong = startLong;
		this.endLong = endLong;
		this.start = Utils.int2inet(this.startLong);
		this.end = Utils.int2inet(this.endLong);
	}

	long getEnd() {
		return endLong;
	}

	public boolean contains(IpRange other) {
		return this.startLong <= other.startLong &&
				this.endLong >= other.endLong;
	}

	public Object exclude(IpRange other) throws UnknownHostException {
		Object result;
		// The ranges overlap when each starts no later than the other ends; otherwise this range
		// is returned unchanged.
		if ((this.startLong <= other.endLong && this.endLong >= other.startLong)){
			if (other.contains(this)){
				result = new IpRange();
			} else if (this.contains(other)) {
				if (this.startLong == other.startLong){
					result = new IpRange(other.endLong + 1, this.endLong);
				}
				else if (this.endLong == other.endLong){
					result = new IpRange(this.startLong, other.startLong - 1);
				}
				else {
					// Other lies strictly inside with both ends free, so two pieces remain: 10..20
					// minus 14..15 gives 10..13 and 16..20.
					result = new IpRange[]{
							new IpRange(this.startLong, other.startLong - 1),
							new IpRange(other.endLong + 1, this.endLong)};
				}
			} else {
				// Partial overlap keeps the side of this range outside other: 10..20 minus 15..30
				// gives 10..14.
				if (this.startLong < other.startLong){
					result = new IpRange(this.startLong, other.startLong - 1);
				}
				else{
					result = new IpRange(other.endLong + 1, this.endLong);
				}
			}
		} else result = this;

		return result;
	}

	public boolean isSingle() {
		return this.endLong == this.startLong;
	}

	private Pair<byte[], byte[]> computeBounds(InetAddress startIp, int prefix){
		int byteSize = 16;
		final ByteBuffer maskBuffer;
		int targetSize = startIp.getAddress().length;

		if (targetSize == 4) {
			maskBuffer = ByteBuffer.allocate(4)
					.putInt(-1);
			byteSize = 4;
		}
		else
			maskBuffer = ByteBuffer
					.allocate(16)
					.putLong(-1L)
					.putLong(-1L);
		// Complementing the all-ones value gives -2^32 (or -2^128), and the arithmetic right shift
		// by prefix leaves prefix one bits above zeros; /24 gives -256, whose low 32 bits are
		// 255.255.255.0.
		BigInteger mask = (new BigInteger(1, maskBuffer.array())).not().shiftRight(prefix);

		ByteBuffer buffer = ByteBuffer.wrap(startIp.getAddress());
		BigInteger start = new BigInteger(1, buffer.array()).and(mask);
		BigInteger end = start.add(mask.not());

		// BigInteger.toByteArray can be longer or shorter than the address width, so Utils.toBytes
		// is passed the target width of 4 or 16.
		byte[] startBytes = Utils.toBytes(start.toByteArray(), byteSize);
		byte[] endBytes = Utils.toBytes(end.toByteArray(), byteSize);

		return new Pair<>(startBytes, endBytes);
	}

	private final InetAddress start;
	private final InetAddress end;
	private final long startLong;
	private final long endLong;
}
